// Stand-in for the DI runtime's provider helper: a provider hands back what it was given.
package i2

import java.util.function.Supplier

object Providers {
    fun provide(value: Any?): Supplier<Any?> = Supplier { value }
}
