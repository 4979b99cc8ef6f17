// Stand-in for Google Play services' HandlerExecutor: runs work on a handler's thread.
package w2;

import android.os.Handler;

import h0.IndexedExecutor;

public final class HandlerExecutor extends IndexedExecutor {
    public HandlerExecutor(Handler handler) {
        super(handler);
    }
}
