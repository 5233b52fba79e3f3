/*
 * fetch makes one blocking GET and returns the body as text, and the nested classes are the Gson
 * targets for those bodies. normalize and poster turn titles and image paths into forms that
 * callers can compare or load. Every failure in fetch becomes an empty string, so callers test for
 * emptiness instead of catching exceptions.
 */
package utils

import com.google.gson.annotations.SerializedName
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** The app's client for the TMDB API: GETs a path under [baseUrl] and holds the Gson models of its answers. */
object Tmdb {
    /**
     * A tmdb.url system property, when set, replaces the default, and the field stays writable.
     * Paths are appended with no separator, so the base has to end in a slash.
     */
    var baseUrl: String = System.getProperty("tmdb.url") ?: "https://api.themoviedb.org/3/"

    /**
     * Blocks the calling thread for up to 10 s to connect and 10 s per read, so it belongs off the
     * UI thread. The finally block disconnects on every path, including early errors.
     */
    fun fetch(path: String): String {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Any status other than 200, even another 2xx code, gives an empty string without
            // reading the body.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) ""
            else connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            ""
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Lowercases the text, turns every character that is not a letter or digit into a space, and
     * collapses runs of spaces. For example, "Spider-Man: No Way Home!" becomes "spider man no way
     * home".
     */
    fun normalize(s: String): String =
        s.lowercase(Locale.ROOT)
            .map { if (it.isLetterOrDigit()) it else ' ' }
            .joinToString("")
            .split(' ')
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    /**
     * An empty path gives an empty url. Size is only the width digits: size "500" with path
     * "/a.jpg" gives ".../t/p/w500/a.jpg".
     */
    fun poster(path: String, size: String): String =
        if (path.isEmpty()) "" else "https://image.tmdb.org/t/p/w$size$path"

    /** Answer of search/movie. */
    class MovieSearch {
        @SerializedName("results") var results: List<MovieResult>? = null
    }

    /** One movie in a search/movie answer. */
    class MovieResult {
        @SerializedName("id") var id: Int? = null
        @SerializedName("original_title") var originalTitle: String? = null
        @SerializedName("title") var title: String? = null
    }

    /** Answer of movie/{id}. */
    class Movie {
        @SerializedName("poster_path") var posterPath: String? = null
        @SerializedName("vote_average") var voteAverage: Double? = null
        @SerializedName("release_date") var releaseDate: String? = null
        @SerializedName("title") var title: String? = null
    }

    /** Answer of search/tv. */
    class TvSearch {
        @SerializedName("results") var results: List<TvResult>? = null
    }

    /** One show in a search/tv answer. */
    class TvResult {
        @SerializedName("id") var id: Int? = null
        @SerializedName("name") var name: String? = null
        @SerializedName("original_name") var originalName: String? = null
    }

    /** Answer of tv/{id}. */
    class Tv {
        @SerializedName("name") var name: String? = null
        @SerializedName("poster_path") var posterPath: String? = null
        @SerializedName("vote_average") var voteAverage: Double? = null
        @SerializedName("first_air_date") var firstAirDate: String? = null
    }
}
