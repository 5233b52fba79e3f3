package app.web

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import app.mainthread.MainHandler
import app.util.AppUtils
import base.BaseActivity
import models.MovieInfo
import app.ui.callbacks.SearchWebView
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import ru.syronix.kinoscreen.ui.activities.MainActivity

/**
 * The instance must also be a SearchWebView: init casts this for the bridge, and openImages casts
 * it as well.
 */
abstract class WebSearchController(webView_: WebView) {

    var isLoading: Boolean = false
    var pendingSearch: Boolean = false
    var pendingTask: WebTask? = null
    var activityHolder: WeakReference<MainActivity>? = null

    val context: Context
    val jsBridge: WebViewController
    var queries: Array<String>? = null
    var queryIndex = 0
    var queryCount: Int = 0
    var items: List<MovieInfo>? = null
    var lastResult: MovieInfo? = null
    val webView: WebView

    /** Told of the loading state when a search type is chosen (DelayedTask). */
    var stateListener: ((Any?) -> Unit)? = null
    var pageIndex = 0
    var pendingUrl: String? = null
    var pendingQuery: String? = null
    var pendingResult: MovieInfo? = null

    /** The cropped image, handed to the page's file chooser when the upload script opens it. */
    var pendingFile: Uri? = null

    init {
        webView = webView_
        context = webView_.context
        jsBridge = WebViewController(this as SearchWebView, webView_)
        // Registered under "Android" in init, so the interface exists before any page is loaded.
        webView_.addJavascriptInterface(UploadBridge(this@WebSearchController), "Android")
    }

    /**
     * These initializers run after init has set webView, which readAsset depends on. A missing
     * asset yields "".
     */
    val uploadScript: String = readAsset("upload.js")

    val uploadStateScript: String = readAsset("upload.get_state.js")

    val moviePageScript: String = readAsset("images.get_movie.js")

    val searchMovieScript: String = readAsset("search.get_movie.js")

    val searchKpUrlScript: String = readAsset("search.get_kp_url.js")

    val kpMovieScript: String = readAsset("kp.get_movie.js")

    /**
     * "" when the WebView has no URL yet.
     */
    val currentUrl: String
        get() = (jsBridge.webView as WebView).url ?: ""

    fun stopLoading(openImages: Boolean) {
        isLoading = false
        jsBridge.reported = false
        jsBridge.cancelTimer()
        (jsBridge.webView as WebView).stopLoading()
        // Cancels a pending upload-state task so polling stops along with the load.
        pendingTask?.let {
            MainHandler.removeMainCallbacks(it)
        }
        if (openImages) {
            openImages()
        }
    }

    fun openHome() {
        val task = SearchResultTask(this, 0)
        // Runs inline on the main looper; any other thread posts it there.
        if (Looper.myLooper() == MainHandler.mainLooper) {
            task.run()
        } else {
            MainHandler.mainHandler.post(task)
        }
    }

    fun loadRating(callback: (String) -> Unit, movieId: String) {
        // An empty id is passed on as an empty URI.
        val uri = if (movieId.isNotEmpty()) ratingBaseUrl + movieId + ".xml" else ""
        AppUtils.loadText(uri, RatingOrTouchLambda(0, this, callback))
    }

    fun searchNext(hasIndexPlus: Boolean) {
        if (hasIndexPlus) {
            queryIndex++
        }
        // An index past the end, or no queries, gives "", which falls back to openHome.
        val search = queries?.getOrNull(queryIndex) ?: ""
        if (search.isNotEmpty()) {
            val action = HistoryLambda(
                this, 2
            )
            val exactSearch = queries?.getOrNull(queryIndex) ?: ""
            // A blank query gives an empty URI; an encoding failure leaves only the base URL.
            val uri = if (exactSearch.isBlank()) {
                ""
            } else {
                val encoded = try {
                    URLEncoder.encode(
                        exactSearch, "utf-8"
                    )
                } catch (ignore: UnsupportedEncodingException) {
                    ""
                }
                "https://ya.ru/search/touch/?text=" + encoded
            }
            jsBridge.loadPage(
                uri, searchMovieScript,
                UrlCheckLambda(action, this)
            )
            BaseActivity.level
        } else openHome()
    }

    fun openImages() {
        // Already on the images page: nothing changes, and pendingSearch is left as it is.
        if (currentUrl != "https://ya.ru/images/touch/") {
            val controller = (this as SearchWebView).activity.displayController
            // The hidden flag makes this switch happen only once.
            if (!controller.chooserHidden) {
                val mainActivity = controller.owner as MainActivity
                mainActivity.settingsMenuItem?.isVisible = false
                mainActivity.binding.lvChooser.visibility = View.GONE
                controller.setVisible(true)
                controller.chooserHidden = true
            }
            pendingSearch = false
            jsBridge.loadPage(
                "https://ya.ru/images/touch/",
                callback = HistoryLambda(this, 0)
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onFileChosen(file: Uri?) {
        // The chooser callback is answered once and cleared. A null file reports cancellation with
        // null.
        if (file != null) {
            (jsBridge.runtimes as ValueCallback<Array<Uri>>?)?.onReceiveValue(
                arrayOf(file)
            )
            jsBridge.runtimes = null
            // Polling starts 100 ms later from a zero counter. The task is kept so stopLoading
            // can remove it.
            val task = WebTask(
                0, Ref.LongRef(), this
            )
            pendingTask = task
            MainHandler.postMainDelayed(task, 100)
        } else {
            (jsBridge.runtimes as ValueCallback<Array<Uri>>?)?.onReceiveValue(null)
            jsBridge.runtimes = null
        }
    }

    /** Back to the images page (url null) or to url, with a fresh state. */
    fun load(url: String?) {
        pendingUrl = url
        if (url == null) openImages() else jsBridge.loadPage(url)
    }

    /** Stops the running search; with reset its results are dropped too. */
    fun cancel(reset: Boolean) {
        stopLoading(false)
        if (reset) dropResults()
    }

    /** No film, main film or query of an earlier search is kept. */
    private fun dropResults() {
        queries = null
        items = null
        lastResult = null
    }

    /** Stops the running search; an active screen goes back to the images page. */
    fun setSearchActive(active: Boolean) {
        stopLoading(active)
    }

    /**
     * Starts the search for an image: the upload script opens the page's file chooser, which
     * SearchWebChromeClient answers with the image. It starts with no earlier search's results.
     */
    fun search(uri: Uri) {
        dropResults()
        (this as SearchWebView).activity.filePath = uri.toString()
        pendingFile = uri
        jsBridge.evaluateScript(uploadScript, null)
    }

    fun readAsset(fileName: String): String {
        // Any read failure is logged and gives "".
        return try {
            webView.context.assets.open("js/$fileName").bufferedReader().use { it.readText() }
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        /** Where film ratings are looked up (system property rating.url); tests point it here. */
        var ratingBaseUrl: String = System.getProperty("rating.url") ?: "https://rating.kinopoisk.ru/"
    }
}
