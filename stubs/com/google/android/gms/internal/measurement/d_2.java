// Stand-in for the measurement SDK's script engine: a block of values by index.
package com.google.android.gms.internal.measurement;

import java.util.Iterator;
import java.util.TreeMap;

public final class d_2 extends n_2 {
    public final TreeMap<Integer, n_2> items = new TreeMap<>();

    public Iterator p() {
        return items.keySet().iterator();
    }

    public n_2 n(int index) {
        return items.get(index);
    }
}
