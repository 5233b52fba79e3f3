package app.ui.callbacks

import app.web.WebSearchController
import android.webkit.WebView
import ru.syronix.kinoscreen.ui.activities.MainActivity

/**
 * WebSearchController bound to the given WebView, holding a MainActivity reference.
 */
class SearchWebView(private val activity: MainActivity, view: WebView) : WebSearchController(view)
