// Stand-in for Google Play services' Api.AbstractClientBuilder of the telemetry API.
package telemetry;

public final class ClientFactory {
    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }
}
