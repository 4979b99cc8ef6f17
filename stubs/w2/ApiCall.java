// Stand-in for Google Play services' TaskApiCall and its builder: a remote call and its settings.
package w2;

import androidx.appcompat.app.n0_2;

import com.google.android.gms.common.Feature;

public final class ApiCall {
    public Feature[] features;
    public boolean autoResolve;
    public n0_2 remoteCall;
    public int methodKey;

    public ApiCall() {
    }

    public ApiCall(ApiCall builder, Feature[] features, boolean autoResolve, int methodKey) {
        this.remoteCall = builder.remoteCall;
        this.features = features;
        this.autoResolve = autoResolve;
        this.methodKey = methodKey;
    }
}
