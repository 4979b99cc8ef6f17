package androidx.appcompat.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class b_2(owner: ViewModelStoreOwner) : ViewModelProvider(owner) {
    fun <T : ViewModel> i(cls: Class<T>): T = get(cls)
}
