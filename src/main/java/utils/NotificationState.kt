/*
 * Holds two title-and-intent pairs, a manager and an id for one notification as process-wide
 * nullable slots that start as null, so another screen can reach and cancel it.
 */
package utils

import android.app.NotificationManager
import android.content.Intent

/**
 * The last result notification of the old main screen, which the result screen cancels.
 */
object NotificationState {
    var moreTitle: String? = null
    var moreIntent: Intent? = null
    var shareTitle: String? = null
    var shareIntent: Intent? = null
    var manager: NotificationManager? = null
    var notificationId: Int? = null
}
