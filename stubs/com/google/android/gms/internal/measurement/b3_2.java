// Stand-in for the measurement SDK's script engine: a parsed statement (a literal, a name, or
// name = value).
package com.google.android.gms.internal.measurement;

public final class b3_2 {
    public final String name;
    public final n_2 literal;
    public final b3_2 value;

    public b3_2(String name, n_2 literal, b3_2 value) {
        this.name = name;
        this.literal = literal;
        this.value = value;
    }
}
