/*
 * Wraps a single loadUrl call on the main screen's browser so that the load can be posted as a
 * Runnable.
 */
package utils

import ru.syronix.kinoscreen.MainActivity

/**
 * Loads a url (or a javascript: url) in the old main screen's browser.
 */
class LoadUrlRunnable(private val activity: MainActivity, private val url: String) : Runnable {
    override fun run() {
        activity.wvBrowser.loadUrl(url)
    }
}
