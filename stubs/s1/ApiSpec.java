// Stand-in for Google Play services' Api: an API's client factory and client key.
package s1;

import a1.ClientKey;

import telemetry.ClientFactory;

public final class ApiSpec {
    public final ClientFactory factory;
    public final ClientKey key;

    public ApiSpec(ClientFactory factory, ClientKey key) {
        this.factory = factory;
        this.key = key;
    }
}
