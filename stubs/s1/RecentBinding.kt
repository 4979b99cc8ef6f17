// Stand-in for the transport runtime's generated runtime module: the parts its runtime is built from.
package s1

class RecentBinding {
    var contextFactory: Any? = null
    var registryProvider: Any? = null
    var storeProvider: Any? = null
    var repository: Any? = null
    var executorProvider: Any? = null
    var clientStoreProvider: Any? = null
    var executor: Any? = null
    var scheduler: Any? = null
    var guardProvider: Any? = null
}
