/*
 * Gets the owner's SavedStateHandlesViewModel from its ViewModelProvider, creating it through the
 * factory on the first request.
 */
package androidx.lifecycle

import viewmodel.InitializerEntry
import viewmodel.ViewModelFactory

object SavedStateHandlesLookup {
    fun viewModel(owner: ViewModelStoreOwner): SavedStateHandlesViewModel =
        ViewModelProvider(owner, ViewModelFactory(InitializerEntry(SavedStateHandlesViewModel::class.java))).get(SavedStateHandlesViewModel::class.java)
}
