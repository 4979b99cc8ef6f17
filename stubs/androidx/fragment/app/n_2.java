// Stand-in for Play Core split install and the transport runtime: n_2(ListManager) is the split
// entry callback, n_2(Context) the context factory; each holds what it is given.
package androidx.fragment.app;

import android.content.Context;

import app.listloader.ListManager;

public final class n_2 {
    public final Object value;

    public n_2(ListManager processor) {
        value = processor;
    }

    public n_2(Context context) {
        value = context;
    }
}
