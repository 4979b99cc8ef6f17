package callfilter.app.receivers

import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.startup.AppBootstrap
import scheduler.UpdateScheduler

// Hourly alarm: brings back the update job (id 89) when it is no longer pending
class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A pending job is left alone, so its period changes only once it has gone.
        if (jobScheduler.getPendingJob(89) == null) {
            // same period as AppBootstrap.scheduleUpdates
            val hours = if (AppBootstrap(context).isSubscribed()) context.getSharedPreferences("Settings", 0).getInt("updateTime", 1) else 6
            // e.g. 6 hours gives 21,600,000 ms.
            UpdateScheduler().schedule(context, hours * 3600 * 1000L)
        }
    }
}
