package viewmodel;

import androidx.lifecycle.j0_2;

import kotlin.jvm.functions.Function1;

public final class InitializerEntry {

    public final Class viewModelClass;

    public final Function1 initializer;

    /**
     * Every entry uses the same default initializer; only the class differs.
     */
    public InitializerEntry(Class viewModelClass) {
        j0_2 defaultInitializer = j0_2.n;
        this.viewModelClass = viewModelClass;
        this.initializer = defaultInitializer;
    }
}
