// Stand-in for the transport runtime's generated repository factories: holds the parts it is built from.
package k2

class RepositoryFactory(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int)
