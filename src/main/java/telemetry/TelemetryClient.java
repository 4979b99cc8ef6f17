/*
 * Sends telemetry data as an asynchronous API call and returns a task that completes with the
 * call's outcome. sendTelemetry builds an ApiCall that needs the telemetry feature, with
 * auto-resolve off. It pairs the call with a fresh TaskCompleter and may attach a latency tracker.
 * It then posts message 4 to the manager's handler, carrying the manager's current request
 * counter.
 */
package telemetry;

import android.content.Context;
import android.os.SystemClock;

import androidx.appcompat.app.n0_2;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

import a1.ClientKey;

import g3.ApiFeatures;
import g3.ManagerHandler;

import p3.PendingTask;
import tasks.TaskCompleter;

import s1.ApiSpec;

import v2.ApiClientBase;
import v2.ApiOptions;

import w2.ApiCall;
import w2.ApiCallMessage;
import w2.ApiManager;
import w2.HandlerExecutor;
import w2.LatencyTracker;
import w2.TaskCall;

public final class TelemetryClient extends ApiClientBase {

    public static final ApiSpec telemetryApi = new ApiSpec(new ClientFactory(0),
            new ClientKey());

    public final PendingTask sendTelemetry(TelemetryData telemetryData) {
        ApiCall callBuilder = new ApiCall();
        callBuilder.features = new Feature[]{ApiFeatures.TELEMETRY};
        callBuilder.autoResolve = false;
        callBuilder.remoteCall = new n0_2(16, telemetryData);
        ApiCall call = new ApiCall(callBuilder, (Feature[]) callBuilder.features, callBuilder.autoResolve, callBuilder.methodKey);
        TaskCompleter taskCompleter = new TaskCompleter();
        ApiManager apiManager = this.apiManager;
        // getClass serves only as a null check, throwing NullPointerException if the manager is
        // null.
        apiManager.getClass();
        int methodKey = call.methodKey;
        ManagerHandler handler = apiManager.handler;
        PendingTask task = taskCompleter.completionSource;
        // Tracking is considered only for a nonzero method key. The tracker captures wall-clock
        // and elapsed time now and runs as a completion listener on the handler.
        if (methodKey != 0) {
            // Tracks the call's latency only when the manager allows it
            LatencyTracker tracker = apiManager.shouldTrack()
                    ? new LatencyTracker(apiManager, methodKey, apiKey, System.currentTimeMillis(), SystemClock.elapsedRealtime())
                    : null;
            if (tracker != null) {
                handler.getClass();
                task.addOnCompleteListener(new HandlerExecutor(handler), tracker);
            }
        }
        TaskCall taskCall = new TaskCall(call, taskCompleter, exceptionMapper);
        handler.sendMessage(handler.obtainMessage(4, new ApiCallMessage(taskCall, apiManager.requestCounter.get(), this)));
        // Returned right after posting. It completes when the call's completer sets a result or
        // exception.
        return task;
    }

    public TelemetryClient(Context context, ApiSpec apiSpec, ApiOptions options) {
        super(context, apiSpec, options);
    }
}
