// Stand-in for Google Play services' Api.ApiOptions (the telemetry API takes none).
package v2;

public final class ApiOptions {
}
