// Stand-in for the measurement SDK's process entry point: one analytics instance per process.
package l3

import android.content.Context

class AnalyticsInit private constructor(context: Context) {
    val instance = AnalyticsInstance(context.applicationContext)

    companion object {
        private var shared: AnalyticsInit? = null

        @JvmStatic
        @Synchronized
        fun obtain(context: Context?, options: Any?, startTime: Any?): AnalyticsInit =
            shared ?: AnalyticsInit(context!!).also { shared = it }

        @JvmStatic
        fun ensureInitialized(instance: AnalyticsInstance?) {
            checkNotNull(instance) { "Component not created" }
        }
    }
}
