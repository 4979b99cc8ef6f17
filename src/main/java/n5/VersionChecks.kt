/*
 * Reports whether the running device is on API level 26 or newer.
 */
package n5

import android.os.Build

object VersionChecks {
    fun atLeastApi26(): Boolean = Build.VERSION.SDK_INT >= 26
}
