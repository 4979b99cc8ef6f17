// Stand-in for the measurement SDK's script engine: an assignment of a value to a name.
package com.google.android.gms.internal.measurement;

public final class m_2 extends n_2 {
    public final String name;
    public final n_2 value;

    public m_2(String name, n_2 value) {
        this.name = name;
        this.value = value;
    }
}
