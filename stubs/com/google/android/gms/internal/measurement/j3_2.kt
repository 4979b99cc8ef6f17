// Stand-in for the measurement SDK's shared flags: b marks a database update in progress.
package com.google.android.gms.internal.measurement

object j3_2 {
    @JvmField
    var b = false
}
