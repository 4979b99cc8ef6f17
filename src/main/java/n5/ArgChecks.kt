/*
 * Returns its argument, or throws NullPointerException with a fixed message when it is null.
 */
package n5

object ArgChecks {
    fun <T> notNull(x: T?): T = x ?: throw NullPointerException("null reference")
}
