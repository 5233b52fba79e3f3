/*
 * Turns each finished page load into a one-shot callback, using the script and callback that the
 * controller holds until then.
 */
package app.browser

import android.webkit.WebView
import android.webkit.WebViewClient
import app.web.JsResultCallback
import app.web.WebViewController

/**
 * When a page that loadPage opened has finished, its script runs and the result goes to its
 * callback; a page without a script hands the callback its url. Both are used once.
 */
class SearchWebViewClient(private val controller: WebViewController) : WebViewClient() {
    @Suppress("UNCHECKED_CAST")
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val script = controller.pageMap as? String ?: ""
        val callback = controller.runtimesById as ((String) -> Unit)?
        controller.pageMap = ""
        controller.runtimesById = null
        if (script.isNotEmpty()) {
            // The script result reaches the callback through JsResultCallback kind 0; with no
            // callback the script still runs.
            controller.evaluateScript(script, callback?.let { JsResultCallback(it, 0) })
        } else {
            callback?.invoke(url ?: "")
        }
    }
}
