/*
 * Schedules or cancels the database update job, which runs AutoUpdateService periodically over any
 * network and stays scheduled across reboots.
 */
package scheduler

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import callfilter.app.services.AutoUpdateService
import m0.BuilderTweaks
import u1.JobExtras

// The periodic database update job (id 89), built as in AppBootstrap.scheduleUpdates
class UpdateScheduler {

    /**
     * cancel and schedule share id 89, so cancel removes whatever schedule last set, and each new
     * schedule replaces the previous job.
     */
    fun cancel(ctx: Context) {
        (ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(89)
    }

    /**
     * JobScheduler raises an interval below the platform's minimum period to that minimum.
     */
    fun schedule(ctx: Context, intervalMs: Long) {
        val builder = JobInfo.Builder(89, ComponentName(ctx, AutoUpdateService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(intervalMs)
            .setPersisted(true)
        // Each builder option is applied only from the API level where it was added.
        if (Build.VERSION.SDK_INT >= 28) BuilderTweaks.applyApi28(builder)
        if (Build.VERSION.SDK_INT >= 26) JobExtras.applyApi26(builder)
        (ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(builder.build())
    }
}
