/*
 * Coroutine body that runs the number-database update task with the bootstrap's context, which
 * must not be null.
 */
package b2

import app.startup.AppBootstrap
import kotlinx.coroutines.CoroutineScope
import update.StatusUpdateTask

// Coroutine body: the number-database update
class DbUpdateBlock(val bootstrap: AppBootstrap) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        StatusUpdateTask(bootstrap.context!!, null, null).execute()
    }
}
