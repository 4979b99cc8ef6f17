// Stand-in for the measurement SDK's script engine: the platform module value.
package com.google.android.gms.internal.measurement;

public final class b1_2 extends n_2 {
    public static final b1_2 a = new b1_2();
}
