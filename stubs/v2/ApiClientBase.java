// Stand-in for Google Play services' GoogleApi: a client whose calls go through the shared API manager.
package v2;

import android.content.Context;

import java.util.function.UnaryOperator;

import s1.ApiSpec;

import w2.ApiManager;

public abstract class ApiClientBase {
    public final ApiSpec apiKey;
    public final ApiManager apiManager = ApiManager.shared;
    // Turns a failed remote call's exception into the one its task carries.
    public final UnaryOperator<Exception> exceptionMapper = e -> e;

    public ApiClientBase(Context context, ApiSpec apiSpec, ApiOptions options) {
        // Context and options are dropped here, unlike GoogleApi, which keeps both.
        this.apiKey = apiSpec;
    }
}
