package viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.t0_2;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds view models from a fixed list of class-to-initializer entries.
 */
public final class ViewModelFactory implements t0_2 {

    public final InitializerEntry[] initializers;

    public ViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final q0_2 n(Class cls, CreationExtras extras) {
        InitializerEntry[] initializerEntryArr = this.initializers;
        q0_2 viewModel = null;
        // The last matching initializer wins
        for (InitializerEntry initializerEntry : initializerEntryArr) {
            if (Intrinsics.areEqual(initializerEntry.viewModelClass, cls)) {
                Object obj = initializerEntry.initializer.invoke(extras);
                // A result that is not a view model counts as no match and can overwrite an
                // earlier valid one with null.
                viewModel = obj instanceof q0_2 ? (q0_2) obj : null;
            }
        }
        // Unregistered classes, or initializers returning non-view-models, end in an exception
        // rather than null.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
        }
        return viewModel;
    }
}
