package androidx.lifecycle

typealias w0_2 = ViewModelStoreOwner
