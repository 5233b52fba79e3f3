/*
 * Runs the deferred poster load for one result row; the view and url are read from the updater
 * only when it runs, so the latest values are used.
 */
package app.tasks

import app.ui.result.DivStateUpdater
import com.squareup.picasso.Picasso

/**
 * Posted to a result row's poster view (kind 10, the only one): loads the updater's poster url into
 * that view with Picasso, over the placeholder the row already shows. Without a view or url nothing
 * is loaded.
 */
class DeferredTask(val updater: DivStateUpdater, val kind: Int) : Runnable {
    override fun run() {
        val view = updater.posterView ?: return
        val url = updater.posterKey
        if (url.isNotBlank()) {
            Picasso.get().load(url).noPlaceholder().into(view)
        }
    }
}
