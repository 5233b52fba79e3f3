/*
 * Runs WebSearchController on a WebView and holds MainActivity only weakly, so the activity can
 * still be collected.
 */
package app.ui.callbacks

import app.web.WebSearchController
import android.webkit.WebView
import java.lang.ref.WeakReference
import ru.syronix.kinoscreen.ui.activities.MainActivity

class SearchWebView(val activity: MainActivity, view: WebView) : WebSearchController(view) {
    init {
        activityHolder = WeakReference(activity)
    }
}
