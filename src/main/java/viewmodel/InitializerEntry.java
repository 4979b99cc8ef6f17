/*
 * Pairs a view model class with an initializer. Every entry uses the same shared
 * SavedStateHandlesInitializer instance, whatever its class.
 */
package viewmodel;

import androidx.lifecycle.SavedStateHandlesInitializer;

import kotlin.jvm.functions.Function1;

public final class InitializerEntry {

    public final Class viewModelClass;

    public final Function1 initializer;

    public InitializerEntry(Class viewModelClass) {
        this.viewModelClass = viewModelClass;
        this.initializer = SavedStateHandlesInitializer.instance;
    }
}
