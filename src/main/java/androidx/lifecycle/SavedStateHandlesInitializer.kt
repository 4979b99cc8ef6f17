package androidx.lifecycle

import kotlin.jvm.internal.Lambda
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Creation lambda that ignores its CreationExtras and always builds a new SavedStateHandlesViewModel.
 */
class SavedStateHandlesInitializer(arity: Int) : Lambda<SavedStateHandlesViewModel>(arity), Function1<CreationExtras, SavedStateHandlesViewModel> {
    override fun invoke(p: CreationExtras): SavedStateHandlesViewModel {
        return SavedStateHandlesViewModel()
    }

    companion object {
        @JvmField
        val instance = SavedStateHandlesInitializer(1)
    }
}
