// Stand-in for the measurement SDK's script engine (i3_2(kind) evaluates values in a scope) and a
// transport-runtime provider (i3_2(contextFactory, kind, factory) holds its two factories).
package com.google.android.gms.internal.measurement;

import app.listloader.ListManager;

public final class i3_2 {
    public final int kind;
    public final Object contextFactory;
    public final Object factory;

    public i3_2(int kind) {
        this(null, kind, null);
    }

    public i3_2(Object contextFactory, int kind, Object factory) {
        this.contextFactory = contextFactory;
        this.kind = kind;
        this.factory = factory;
    }

    // A name is looked up in the scope, an assignment sets it there; other values are themselves.
    public final n_2 E(ListManager scope, n_2 value) {
        if (value instanceof o_2) {
            return scope.lookup(((o_2) value).name);
        }
        if (value instanceof m_2) {
            n_2 result = E(scope, ((m_2) value).value);
            scope.setValue(((m_2) value).name, result);
            return result;
        }
        return value;
    }
}
