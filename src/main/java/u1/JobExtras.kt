package u1

import android.app.job.JobInfo

object JobExtras {
    // API 26: no downloads on a low battery
    fun applyApi26(b: JobInfo.Builder) {
        // The caller checks the API level, because this method does not exist before API 26.
        b.setRequiresBatteryNotLow(true)
    }
}
