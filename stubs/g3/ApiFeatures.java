// Stand-in for Google Play services' feature list of its internal APIs.
package g3;

import com.google.android.gms.common.Feature;

public final class ApiFeatures {
    public static final Feature TELEMETRY = new Feature("CLIENT_TELEMETRY", 1L);
}
