/*
 * Gives access to the system notification manager and removes every channel the app has created.
 */
package notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The system's notification manager.
 */
class NotificationHelper(context: Context) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

/**
 * The app's notification channels.
 */
object NotificationChannels {
    @RequiresApi(Build.VERSION_CODES.O)
    fun clear(manager: NotificationManager) {
        // Deletes every channel the app owns, not just one; notificationChannels and
        // deleteNotificationChannel need API 26.
        for (channel in manager.notificationChannels) manager.deleteNotificationChannel(channel.id)
    }
}
