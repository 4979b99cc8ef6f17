// Stand-in for the transport runtime's execution module: the executor its work runs on.
package g2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppConfig {
    val executorFactory: Executor = Executors.newSingleThreadExecutor()
}
