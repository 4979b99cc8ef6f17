package callfilter.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import callfilter.app.R

// Shows the screening alert (extras text, type, who) as the notification of a foreground service
class AlertService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            // High importance channel "alerts"; once created, the app cannot raise its importance
            // again.
            manager.createNotificationChannel(NotificationChannel("alerts", getString(R.string.sAlertChannel), NotificationManager.IMPORTANCE_HIGH))
        }
        val text = intent?.getStringExtra("text") ?: ""
        val who = intent?.getStringExtra("who") ?: ""
        // type 1 is a blocked call, any other an allowed one
        val title = if (intent?.getIntExtra("type", 0) == 1) R.string.sAlertBlocked else R.string.sAlertAllowed
        val notification = NotificationCompat.Builder(this, "alerts")
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle(getString(title))
            .setContentText(if (who == "") text else "$text, $who")
            .build()
        // Id 1 is reused, so a newer alert replaces the previous one.
        startForeground(1, notification)
        // the notification stays after the service ends
        stopForeground(STOP_FOREGROUND_DETACH)
        // stopSelf(startId) ends the service only if no newer start has arrived.
        stopSelf(startId)
        // Not restarted after being killed.
        return START_NOT_STICKY
    }
}
