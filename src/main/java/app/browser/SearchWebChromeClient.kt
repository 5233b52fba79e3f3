/*
 * Answers a web page's file chooser without showing any picker: the image queued on the search
 * object is handed over instead.
 */
package app.browser

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.ui.callbacks.SearchWebView
import app.web.WebViewController

/**
 * The page's file chooser is answered with the image that the search was started for.
 */
class SearchWebChromeClient(private val controller: WebViewController) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The page's callback is stored on the controller before the image is consumed, so
        // whatever answers the page finds it there.
        controller.runtimes = filePathCallback
        // The controller's lazyProvider must be a SearchWebView here, or this cast throws.
        val search = controller.lazyProvider as SearchWebView
        val file = search.pendingFile
        // Cleared before the hand-off, so a second chooser request does not reuse the same image.
        search.pendingFile = null
        search.onFileChosen(file)
        // True tells the WebView that the chooser request is handled here.
        return true
    }
}
