package app.web

import M0.y_2
import W5.s_2
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import app.base.BaseActivity
import app.mainthread.MainHandler
import app.movie.MovieInfo
import app.ui.callbacks.SearchWebView
import java.io.UnsupportedEncodingException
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
    var activityHolder: A3.k_2? = null

    val context: Context
    val jsBridge: WebViewController
    var queries: Array<String>? = null
    var queryIndex = 0
    var queryCount: Int = 0
    var items: List<*>? = null
    var lastResult: MovieInfo? = null
    val webView: WebView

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

    fun stopLoading2(openImages: Boolean) {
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
            MainHandler.handler.post(task)
        }
    }

    fun loadRating(callback: N5.l_2, movieId: String) {
        // An empty id is passed on as an empty URI.
        val uri = if (movieId.isNotEmpty()) "https://rating.kinopoisk.ru/" + movieId + ".xml" else ""
        y_2.w0(uri, RatingOrTouchLambda(0, this, callback))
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
            val uri = if (s_2.k0(exactSearch)) {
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
            if (!controller.hidden) {
                val mainActivity = controller.host as MainActivity
                mainActivity.menuItem?.isVisible = false
                mainActivity.binding.lvChooser.visibility = View.GONE
                controller.switchMode(true)
                controller.hidden = true
            }
            pendingSearch = false
            WebViewController.loadUrl(
                jsBridge,
                "https://ya.ru/images/touch/",
                HistoryLambda(this, 0), 2,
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
            // Polling starts 100 ms later from a zero counter. The task is kept so stopLoading2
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

    fun readAsset(fileName: String): String {
        // Any read failure is logged and gives "".
        return try {
            webView.context.assets.open("js/$fileName").bufferedReader().use { it.readText() }
        } catch (e: Throwable) {
            a.a_2.t(e)
            ""
        }
    }
}
