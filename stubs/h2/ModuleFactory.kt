// Stand-in for the transport runtime's creation-context factory: holds its context factory and clocks.
package h2

class ModuleFactory(val contextFactory: Any?, val first: Any?, val second: Any?, val kind: Int)
