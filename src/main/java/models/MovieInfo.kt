/*
 * A plain record of one film, filled from JSON and turned into a display title; for title "Heat"
 * and year "1995", displayTitle gives "Heat (1995)".
 */
package models

import org.json.JSONObject

/**
 * A film found by the search: what the page scripts report, plus the rating looked up for it.
 * Every field is text, as the result screen receives it.
 */
data class MovieInfo(
    var title: String = "",
    var originalTitle: String = "",
    var year: String = "",
    var rating: String = "",
    var posterUrl: String = "",
    var kpUrl: String = "",
    var kpId: String = ""
) {
    /** "Title (Year)", or the title alone without a year. */
    fun displayTitle(): String = if (year.isEmpty()) title else "$title ($year)"

    /**
     * optString also fills a field when the JSON holds a number, so year 1995 becomes "1995".
     */
    companion object {
        /** Reads the fields of a page script's or the result intent's JSON; a missing one is "". */
        fun fromJson(json: JSONObject) = MovieInfo(
            json.optString("title"),
            json.optString("originalTitle"),
            json.optString("year"),
            json.optString("rating"),
            json.optString("posterUrl"),
            json.optString("kpUrl"),
            json.optString("kpId")
        )
    }
}
