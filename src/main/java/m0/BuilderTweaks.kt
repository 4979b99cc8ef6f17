package m0

import android.app.job.JobInfo

object BuilderTweaks {
    // API 28: the update fetches data ahead of use
    fun applyApi28(b: JobInfo.Builder) {
        // The caller checks the API level, because setPrefetch exists only from API 28.
        b.setPrefetch(true)
    }
}
