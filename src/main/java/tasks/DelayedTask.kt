/*
 * Reports the search's loading state to its listener when run; without a listener nothing is
 * called.
 */
package tasks

import app.ui.callbacks.SearchWebView

/**
 * Kind 3: tells the search's state listener whether a search is loading.
 */
class DelayedTask(private val search: SearchWebView, kind: Int) : Runnable {
    override fun run() {
        search.stateListener?.invoke(search.isLoading)
    }
}
