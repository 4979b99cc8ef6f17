// Stand-in for the measurement SDK's script engine: the "require" function over a module registry.
package com.google.android.gms.internal.measurement;

import androidx.appcompat.app.n0_2;

public final class ga extends n_2 {
    public final n0_2 registry;

    public ga(n0_2 registry) {
        this.registry = registry;
    }
}
