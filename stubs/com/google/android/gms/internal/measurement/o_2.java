// Stand-in for the measurement SDK's script engine: a reference to a name.
package com.google.android.gms.internal.measurement;

public final class o_2 extends n_2 {
    public final String name;

    public o_2(String name) {
        this.name = name;
    }
}
