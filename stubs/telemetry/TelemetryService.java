// Stand-in for Google Play services' telemetry logging service: keeps every record it receives.
package telemetry;

import com.google.android.gms.common.internal.TelemetryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TelemetryService {
    public static final List<TelemetryData> received = Collections.synchronizedList(new ArrayList<>());
}
