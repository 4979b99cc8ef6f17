// Stand-in for the transport runtime's generated factories: holds the parts a provider of this kind is built from.
package g2

class ProviderFactory(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val fifth: Any?, val kind: Int)
