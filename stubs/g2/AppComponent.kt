// Stand-in for the transport runtime's generated component: the providers AppBootstrap builds.
package g2

class AppComponent {
    var executorProvider: Any? = null
    var contextFactory: Any? = null
    var registryProvider: Any? = null
    var moduleFactory: Any? = null
    var storeProvider: Any? = null
    var runtimeProvider: Any? = null
}
