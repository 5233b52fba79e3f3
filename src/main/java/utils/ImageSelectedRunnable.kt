/*
 * Shows the main screen's cancel hint when run, but only if its searching flag is still set by
 * then; otherwise the run does nothing.
 */
package utils

import android.os.Handler
import android.view.View
import ru.syronix.kinoscreen.MainActivity

/**
 * Posted 500 ms after an image is chosen: shows the cancel hint if the search still runs.
 */
class ImageSelectedRunnable(
    private val activity: MainActivity,
    handler: Handler
) : Runnable {
    override fun run() {
        if (activity.searching) {
            activity.tvCancelSearch.visibility = View.VISIBLE
        }
    }
}
