// Stand-in for small Google Play services pieces: (16, data) the telemetry remote call, (15, x) a
// transport-runtime provider, () the measurement module registry (map n).
package androidx.appcompat.app;

import com.google.android.gms.common.internal.TelemetryData;

import tasks.TaskCompleter;

import telemetry.TelemetryService;

public final class n0_2 {
    public final java.util.Map n = new java.util.HashMap();
    private final Object value;

    public n0_2() {
        this.value = null;
    }

    public n0_2(int kind, Object value) {
        this.value = value;
    }

    public final Object get() {
        return this.value;
    }

    // The remote call: the telemetry service takes the record, then the task completes.
    public final void accept(Object client, TaskCompleter completer) {
        TelemetryService.received.add((TelemetryData) this.value);
        completer.setResult(null);
    }
}
