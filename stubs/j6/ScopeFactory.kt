// Stand-in for the transport runtime's scope factory: a kind and the executor it runs on.
package j6

import java.util.concurrent.Executor

class ScopeFactory(val kind: Int, val executor: Executor)
