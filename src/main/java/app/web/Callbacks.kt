/*
 * Callbacks that carry a web search's page results back to its WebSearchController. HistoryLambda
 * and UploadStateCallback drive the search steps, the rating lambdas chain a rating lookup into a
 * film, and UrlCheckLambda and SearchCallback check isLoading to drop results that arrive after
 * the search stopped.
 */
package app.web

import android.webkit.ValueCallback
import app.mainthread.MainHandler
import app.ui.callbacks.SearchWebView
import kotlin.jvm.internal.Ref
import models.MovieInfo
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

/**
 * After a page load: kind 0 (the images page) drops the back history and brings the chooser
 * back, which openImages put away while the page loaded; kind 2 (a search page) takes the film its script found (URL-encoded JSON), if any, and goes on with the next query.
 */
class HistoryLambda(private val controller: WebSearchController, private val kind: Int) : (String) -> Unit {
    override fun invoke(result: String) {
        // Every kind other than 0 is handled as a search page.
        if (kind == 0) {
            // Back in the web view then finds no earlier page.
            controller.webView.clearHistory()
            (controller as SearchWebView).activity.displayController.showSearch(true)
            return
        }
        val movie = try {
            // A blank result or JSON that fails to parse means no film, and the search still moves
            // on.
            if (result.isBlank()) null else MovieInfo.fromJson(JSONObject(URLDecoder.decode(result, "UTF-8")))
        } catch (e: JSONException) {
            null
        }
        if (movie != null && movie.title.isNotEmpty()) {
            // The first film found becomes the main result; later ones are appended to items in
            // order.
            if (controller.lastResult == null) controller.lastResult = movie
            else controller.items = (controller.items ?: emptyList()) + movie
        }
        // Called whether or not a film was found, so one page without a film does not stall the
        // query list.
        controller.searchNext(true)
    }
}

/**
 * A page's script result counts only while the search that loaded the page still runs.
 */
class UrlCheckLambda(private val action: (String) -> Unit, private val controller: WebSearchController) : (String) -> Unit {
    override fun invoke(result: String) {
        // Results that arrive after the search stopped or finished are dropped.
        if (controller.isLoading) action(result)
    }
}

/**
 * Kind 0: reads the film rating out of the rating service's XML (<kp_rating>7.5</kp_rating>, or
 * the IMDb one without it) and hands it on; "" when there is none.
 */
class RatingOrTouchLambda(
    private val kind: Int,
    private val controller: WebSearchController,
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(xml: String) {
        // Whichever tag comes first in the text is used, not kp in preference; a tag whose value
        // is not digits and dots is skipped, and with no match the rating is "".
        val rating = Regex("<(kp|imdb)_rating[^>]*>\\s*([0-9.]+)\\s*<").find(xml)?.groupValues?.get(2) ?: ""
        callback(rating)
    }
}

/**
 * Kind 1: the rating looked up for a film is stored on it, and the film goes on to the callback.
 */
class DispatchingLambda(
    private val kind: Int,
    private val movie: MovieInfo,
    private val callback: (MovieInfo) -> Unit
) : (String) -> Unit {
    override fun invoke(rating: String) {
        // An empty rating keeps whatever rating the film already had.
        if (rating.isNotEmpty()) movie.rating = rating
        callback(movie)
    }
}

/**
 * Kind 1: a film that the page recognised directly is the search's result, while the search runs.
 */
class SearchCallback(private val controller: WebSearchController, private val kind: Int) : (MovieInfo) -> Unit {
    override fun invoke(movie: MovieInfo) {
        // Once the search has stopped, the film is dropped, so a late page cannot replace the
        // result.
        if (!controller.isLoading) return
        controller.lastResult = movie
        controller.openHome()
    }
}

/**
 * The page's upload state: "done" reads the page's answer while the search runs, "error" reports
 * the failed upload, anything else polls again 100 ms later while the search runs.
 */
class UploadStateCallback(
    private val task: WebTask,
    private val controller: WebSearchController,
    counter: Ref.LongRef
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // evaluateJavascript delivers strings JSON-quoted, so the quotes are stripped before
        // matching; any other state, null included, polls again in 100 ms until the search stops.
        when (value?.trim('"')) {
            "done" -> if (controller.isLoading) controller.jsBridge.evaluateScript(controller.moviePageScript, JsResultCallback(controller, 2))
            "error" -> {
                // The search is stopped before SearchResultTask kind 1 runs, directly on this
                // thread.
                controller.stopLoading(true)
                SearchResultTask(controller, 1).run()
            }
            else -> if (controller.isLoading) MainHandler.postMainDelayed(task, 100)
        }
    }
}
