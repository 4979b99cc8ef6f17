// Stand-in for the measurement SDK's script engine: a script value; a is undefined.
package com.google.android.gms.internal.measurement;

public class n_2 {
    public static final n_2 a = new n_2();
}
