// Stand-in for Google Play services' API call latency tracker: logs how long a call took and how it ended.
package w2;

import android.os.SystemClock;
import android.util.Log;

import p3.PendingTask;

import s1.ApiSpec;

import tasks.CompleteListener;

public final class LatencyTracker implements CompleteListener {
    private final int methodKey;
    private final long startElapsed;

    public LatencyTracker(ApiManager manager, int methodKey, ApiSpec apiKey, long startMillis, long startElapsed) {
        this.methodKey = methodKey;
        this.startElapsed = startElapsed;
    }

    @Override
    public void onComplete(PendingTask task) {
        Log.d("ApiManager", "method " + this.methodKey + (task.isSuccessful() ? " succeeded" : " failed") + " in "
                + (SystemClock.elapsedRealtime() - this.startElapsed) + " ms");
    }
}
