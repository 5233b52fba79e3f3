/*
 * Runs on the UI thread as a single step: it hides both cancel controls and the waiting state,
 * then either reloads the home page or hands the result to a new background thread.
 */
package utils

import android.view.View
import ru.syronix.kinoscreen.MainActivity

/**
 * The old main screen's stop of a search, run on the UI thread: the cancel controls go, the select
 * button comes back, and a film that the page hands over is shown; without one the page restarts.
 */
class StopSearchRunnable(private val activity: MainActivity, private val resultJson: String?) : Runnable {
    override fun run() {
        activity.btnCancelSearch.visibility = View.GONE
        activity.tvCancelSearch.visibility = View.GONE
        activity.hideWaiting()
        // An empty string counts as no result, the same as null, so it also reloads the page.
        if (resultJson.isNullOrEmpty()) {
            activity.loadHomePage()
        } else {
            // showResult looks the film up over the network, so it runs off the UI thread.
            Thread { activity.showResult(resultJson) }.start()
        }
    }
}
