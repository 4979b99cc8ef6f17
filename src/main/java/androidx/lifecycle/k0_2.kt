package androidx.lifecycle

import viewmodel.InitializerEntry
import viewmodel.ViewModelFactory

object k0_2 {
    fun f(owner: w0_2): n0_2 =
        ViewModelProvider(owner, ViewModelFactory(InitializerEntry(n0_2::class.java))).get(n0_2::class.java)
}
