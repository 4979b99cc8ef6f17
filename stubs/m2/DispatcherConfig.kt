// Stand-in for the transport runtime's scheduling module: its schedulers and executor.
package m2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

import java.util.concurrent.Executor

object DispatcherConfig {
    val scheduler: Executor = Dispatchers.IO.asExecutor()
    val executor: Executor = Dispatchers.Default.asExecutor()
    val fallbackScheduler: Executor = Dispatchers.IO.asExecutor()
}
