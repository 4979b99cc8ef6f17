/*
 * Reports whether the app runs as an instant app: false below API 26; otherwise ctx must be
 * non-null.
 */
package c3

import android.content.Context
import n5.VersionChecks

object CallerChecks {
    // PackageManager.isInstantApp() exists from API 26
    fun isInstantApp(ctx: Context?): Boolean = VersionChecks.atLeastApi26() && ctx!!.packageManager.isInstantApp
}
