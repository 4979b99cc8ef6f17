// Stand-in for the transport runtime's time/dispatch module: the executors its components use.
package o2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

import java.util.concurrent.Executor

object AppDispatchers {
    val executor: Executor = Dispatchers.Default.asExecutor()
    val scheduler: Executor = Dispatchers.IO.asExecutor()
}
