/*
 * Routes the result of a WebView JavaScript evaluation to one of three handlers, chosen by kind.
 * Kind 0 strips the surrounding quotes from a string result and hands it to a String callback.
 * Kind 1 passes the raw result through unchanged. Any other kind parses the result as JSON for a
 * WebSearchController. An object with a title becomes a MovieInfo whose rating is then loaded;
 * otherwise its tags and siteTitles feed the controller's query list and a new search begins, or
 * openHome is called when no usable data arrived.
 */
package app.web

import android.webkit.ValueCallback

import app.queries.QueryLists
import app.util.AppUtils
import base.BaseActivity
import models.MovieInfo

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * The type of target depends on kind: a (String) -> Unit for kinds 0 and 1, and a
 * WebSearchController for every other kind; a mismatch throws ClassCastException in
 * onReceiveValue.
 */
class JsResultCallback(
    val target: Any?,
    val kind: Int
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val s = value
        when (kind) {
            0 -> {
                val onReceive = target as (String) -> Unit
                // Only a quoted, non-blank string result is passed on
                var sCode = s!!
                // The length check keeps a lone quote character from counting as both the opening
                // and the closing quote.
                if (sCode.length >= 2 && sCode.startsWith("\"") && sCode.endsWith("\""))
                    sCode = sCode.substring(1, sCode.length - 1)
                // An unquoted result leaves sCode equal to s and so yields an empty string; for
                // example "\"abc\"" gives abc, while "\" \"" gives an empty string because it is
                // blank.
                onReceive.invoke(sCode.takeUnless { it.isBlank() || it == s } ?: "")
            }
            1 -> {
                val callback = target as (String) -> Unit
                // A null result throws here, because of the !! operator.
                callback.invoke(s!!)
            }
            else -> {
                val owner = target as WebSearchController
                BaseActivity.level
                // A result that is not a JSON object (nothing, or a quoted string) returns home.
                val jsonObject = try {
                    JSONObject(s)
                } catch (e: JSONException) {
                    owner.openHome()
                    return
                }
                // The presence of a title key decides between a single movie result and a list of
                // search queries.
                if (jsonObject.has("title")) {
                    val callback = SearchCallback(owner, 1)
                    val movie = MovieInfo.fromJson(jsonObject)
                    val kpId = movie.kpId
                    owner.loadRating(DispatchingLambda(1, movie, callback), kpId)
                } else {
                    // A missing or non-array tags value becomes null, and null is what
                    // QueryLists.append then receives.
                    val tags = try {
                        jsonObject.getJSONArray("tags")
                    } catch (e: JSONException) {
                        null
                    }?.let { array -> AppUtils.toArray(array) }

                    val genres = try {
                        jsonObject.getJSONArray("siteTitles")
                    } catch (e: JSONException) {
                        null
                    }?.let { array -> AppUtils.toArray(array) }

                    val values = ArrayList<String>().apply {
                        QueryLists.append(this, tags, true)
                        QueryLists.append(this, genres, false)
                    }
                    // An empty list is stored as null, so a null owner.queries means no queries
                    // were found.
                    val strings = values.toTypedArray().let { if (it.isEmpty()) null else it }
                    owner.queries = strings
                    if (strings != null) {
                        strings.toList().toString()
                        // The index is reset before searchNext, so the new run starts at the first
                        // query.
                        owner.queryIndex = 0
                        owner.searchNext(false)
                    } else {
                        owner.openHome()
                    }
                }
            }
        }
    }
}
