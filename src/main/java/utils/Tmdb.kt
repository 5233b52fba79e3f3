package utils

import com.google.gson.annotations.SerializedName
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** The app's client for the TMDB API: GETs a path under [baseUrl] and holds the Gson models of its answers. */
object Tmdb {
    var baseUrl: String = System.getProperty("tmdb.url") ?: "https://api.themoviedb.org/3/"

    fun fetch(path: String): String {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) ""
            else connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            ""
        } finally {
            connection?.disconnect()
        }
    }

    fun normalize(s: String): String =
        s.lowercase(Locale.ROOT)
            .map { if (it.isLetterOrDigit()) it else ' ' }
            .joinToString("")
            .split(' ')
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    fun poster(path: String, size: String): String =
        if (path.isEmpty()) "" else "https://image.tmdb.org/t/p/w$size$path"

    /** Answer of search/movie. */
    class MovieSearch {
        @SerializedName("results") private var results: List<MovieResult>? = null
        fun a(): List<MovieResult>? = results
    }

    /** One movie in a search/movie answer. */
    class MovieResult {
        @SerializedName("id") private var id: Int? = null
        @SerializedName("original_title") private var originalTitle: String? = null
        @SerializedName("title") private var title: String? = null
        fun a(): Int? = id
        fun b(): String? = originalTitle
        fun f(): String? = title
    }

    /** Answer of movie/{id}. */
    class Movie {
        @SerializedName("poster_path") private var posterPath: String? = null
        @SerializedName("vote_average") private var voteAverage: Double? = null
        @SerializedName("release_date") private var releaseDate: String? = null
        @SerializedName("title") private var title: String? = null
        fun c(): String? = posterPath
        fun d(): Double? = voteAverage
        fun e(): String? = releaseDate
        fun f(): String? = title
    }

    /** Answer of search/tv. */
    class TvSearch {
        @SerializedName("results") private var results: List<TvResult>? = null
        fun a(): List<TvResult>? = results
    }

    /** One show in a search/tv answer. */
    class TvResult {
        @SerializedName("id") private var id: Int? = null
        @SerializedName("name") private var name: String? = null
        @SerializedName("original_name") private var originalName: String? = null
        fun a(): Int? = id
        fun b(): String? = name
        fun c(): String? = originalName
    }

    /** Answer of tv/{id}. */
    class Tv {
        @SerializedName("name") private var name: String? = null
        @SerializedName("poster_path") private var posterPath: String? = null
        @SerializedName("vote_average") private var voteAverage: Double? = null
        @SerializedName("first_air_date") private var firstAirDate: String? = null
        fun b(): String? = name
        fun d(): String? = posterPath
        fun e(): Double? = voteAverage
        fun f(): String? = firstAirDate
    }
}
