/*
 * Supplies the one notification channel id and builds that channel on demand.
 */
package app.render

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The notification channel of the search results ("KinoScreen", the id SearchResultTask posts to).
 */
object ChannelFactory {
    const val CHANNEL_ID = "KinoScreen"

    /** The factory keeps no state: there is nothing to load before create. */
    fun ensureLoaded() = Unit

    /**
     * NotificationChannel exists only from API 26, so callers must check the level first; the
     * channel is only built here, not registered with the system.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(name: String) = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)
}
