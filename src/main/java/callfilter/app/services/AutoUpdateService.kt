/*
 * Runs the database update on an IO coroutine, then reports the job finished without rescheduling.
 * Returning true from onStartJob keeps the job alive until then.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import update.StatusUpdateTask

// Job 89: the periodic number-database update
class AutoUpdateService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        CoroutineScope(Dispatchers.IO).launch {
            StatusUpdateTask(applicationContext, null, null).execute()
            jobFinished(params, false)
        }
        return true
    }

    /**
     * Returning false means an interrupted run is not retried.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
