/*
 * Polls through the handler. Each run either stops, runs the check script once the page is ready,
 * or reposts itself 500 ms later.
 */
package utils

import android.os.Handler
import ru.syronix.kinoscreen.MainActivity

/**
 * Waits every 500 ms during a search until the page with the uploaded image is ready, then runs the
 * check script, which hands the image's tags to JSI.startSearch.
 */
open class WaitImageUploadRunnable(
    private val activity: MainActivity,
    private val handler: Handler
) : Runnable {
    override fun run() {
        // Clearing searching ends the loop at the next run, and nothing further is posted.
        if (!activity.searching) return
        if (activity.pageReady) activity.runScript(activity, Pages.checkScript, null)
        else handler.postDelayed(this, 500)
    }
}
