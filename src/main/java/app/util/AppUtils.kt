/*
 * Shared helpers: JSON array to strings, and a background text fetch that always answers on the
 * main thread.
 */
package app.util

import app.mainthread.MainHandler
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

/**
 * Helpers of the search flow.
 */
object AppUtils {
    /** Id of the next result notification; each posted one takes a new id. */
    var notificationId = 1

    /**
     * The result has exactly array.length() entries, each read with optString, so none is null.
     */
    fun toArray(array: JSONArray): Array<String> = Array(array.length()) { array.optString(it) }

    /**
     * Fetches the text at url off the main thread and hands it to callback on the main thread;
     * an empty url or a failed fetch gives "".
     */
    fun loadText(url: String, callback: (String) -> Unit) {
        // Each call starts its own thread, so the order in which several calls answer is not
        // fixed.
        Thread {
            val text = try {
                if (url.isEmpty()) "" else (URL(url).openConnection() as HttpURLConnection).run {
                    connectTimeout = 10_000
                    readTimeout = 10_000
                    try {
                        // Any code other than 200 gives "", as do a timeout after 10 s and any
                        // exception.
                        if (responseCode == 200) inputStream.bufferedReader().use { it.readText() } else ""
                    } finally {
                        disconnect()
                    }
                }
            } catch (e: Exception) {
                ""
            }
            // The callback runs on the main thread even when the fetch failed.
            MainHandler.mainHandler.post { callback(text) }
        }.start()
    }
}
