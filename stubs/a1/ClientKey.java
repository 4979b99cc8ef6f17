// Stand-in for Google Play services' Api.ClientKey: identifies an API's client.
package a1;

public final class ClientKey {
}
