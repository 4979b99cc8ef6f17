/*
 * Creates view models by scanning its entries for one whose class equals the requested class and
 * invoking that entry's initializer with the creation extras.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    public final InitializerEntry[] initializers;

    public ViewModelFactory(InitializerEntry... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> cls, CreationExtras extras) {
        ViewModel viewModel = null;
        // The last matching initializer wins
        for (InitializerEntry initializerEntry : this.initializers) {
            if (Intrinsics.areEqual(initializerEntry.viewModelClass, cls)) {
                Object obj = initializerEntry.initializer.invoke(extras);
                // A result that isn't a ViewModel becomes null, and can replace an earlier match.
                viewModel = obj instanceof ViewModel ? (ViewModel) obj : null;
            }
        }
        // Thrown when no entry matches, or when the last matching entry returned null or a
        // non-ViewModel.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class ".concat(cls.getName()));
        }
        // An unchecked cast that relies on the matched entry producing an instance of cls.
        return (T) viewModel;
    }
}
