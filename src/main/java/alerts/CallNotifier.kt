/*
 * Posts one notification about a phone number, with a title fixed by the kind given at
 * construction and a tap action that opens MainActivity. Each call makes sure the "calls" channel
 * exists, picks the title and body, and posts under an id derived from the kind.
 */
package alerts

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import callfilter.app.MainActivity
import callfilter.app.R

// kind 0: asks about an unknown caller, 1: the number database is missing, 2: a call was blocked
class CallNotifier(val context: Context, val kind: Int) {

    fun notifyNumber(number: String) {
        notifyNumberWithText(number, "")
    }

    fun notifyNumberWithText(number: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel("calls", context.getString(R.string.sNotifyChannel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Any kind other than 0 and 1 gets the blocked-call title.
        val title = when (kind) {
            0 -> R.string.sNotifyAskTitle
            1 -> R.string.sNotifyNoDbTitle
            else -> R.string.sNotifyBlockedTitle
        }
        // Kind 1 ignores both number and text; otherwise an empty text leaves the bare number,
        // e.g. "555" with "spam" gives "555: spam".
        val body = if (kind == 1) context.getString(R.string.sNotifyNoDbText) else if (text == "") number else "$number: $text"
        // The kind is used as the request code, so each kind keeps its own PendingIntent.
        val open = PendingIntent.getActivity(context, kind, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, "calls")
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle(context.getString(title))
            .setContentText(body)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // one notification per kind; a newer one replaces the older
        manager.notify(100 + kind, notification)
    }
}
