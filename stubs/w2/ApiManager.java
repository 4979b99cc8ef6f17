// Stand-in for Google Play services' GoogleApiManager: one per process, runs API calls on its handler.
package w2;

import android.os.Looper;

import g3.ManagerHandler;

import java.util.concurrent.atomic.AtomicInteger;

public final class ApiManager {
    public static final ApiManager shared = new ApiManager();
    public final ManagerHandler handler = new ManagerHandler(Looper.getMainLooper());
    public final AtomicInteger requestCounter = new AtomicInteger();

    // Call latency is tracked for every call with a method key.
    public boolean shouldTrack() {
        return true;
    }
}
