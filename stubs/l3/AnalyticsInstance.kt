// Stand-in for the measurement SDK's analytics instance, bound to the application context.
package l3

import android.content.Context

class AnalyticsInstance(val context: Context)
