/*
 * Sends one report request per job to a working API host found by AppBootstrap, off the main
 * thread, then finishes the job without retry.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import app.startup.AppBootstrap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

// Job 1766: reports a blocked number (extras phone, timestamp) to the API host
class BlockNotifierService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val phone = params.extras.getString("phone") ?: ""
        // Read as an int, so the timestamp must have been stored as an int extra; a missing value
        // becomes 0.
        val timestamp = params.extras.getInt("timestamp")
        CoroutineScope(Dispatchers.IO).launch {
            val host = AppBootstrap(applicationContext).findWorkingApiHost("/db/dddata/index.dat")
            val request = Request.Builder().url("https://$host/report?phone=$phone&timestamp=$timestamp").build()
            // Network failures are dropped and the job still finishes without retry, so a failed
            // report is lost.
            try {
                OkHttpClient().newCall(request).execute().close()
            } catch (e: IOException) {
            }
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
