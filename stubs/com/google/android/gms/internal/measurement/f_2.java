// Stand-in for the measurement SDK's script engine: a return result, ending its block.
package com.google.android.gms.internal.measurement;

public final class f_2 extends n_2 {
    public final n_2 value;

    public f_2(n_2 value) {
        this.value = value;
    }
}
