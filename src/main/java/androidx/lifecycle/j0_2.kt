package androidx.lifecycle

import kotlin.jvm.internal.Lambda
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Creation lambda that ignores its CreationExtras and always builds a new n0_2.
 */
class j0_2(arity: Int) : Lambda<n0_2>(arity), Function1<CreationExtras, n0_2> {
    override fun invoke(p: CreationExtras): n0_2 {
        return n0_2()
    }

    companion object {
        @JvmField
        val n = j0_2(1)
    }
}
