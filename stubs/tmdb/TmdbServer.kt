// Stand-in for the TMDB API (api.themoviedb.org), which cannot be reached here: serves search and details from a small catalog file on loopback.
package tmdb

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import utils.Tmdb.normalize

/** A TMDB stand-in: GET search/movie, movie/{id}, search/tv and tv/{id} under the root path. */
class TmdbServer(private val catalog: File = File("stubs/tmdb/catalog.json")) {
    private var server: HttpServer? = null
    private var movies: List<JsonObject> = emptyList()
    private var shows: List<JsonObject> = emptyList()

    fun start(port: Int = 0): String {
        val root = JsonParser.parseString(catalog.readText(Charsets.UTF_8)).asJsonObject
        movies = root.getAsJsonArray("movies")?.map { it.asJsonObject } ?: emptyList()
        shows = root.getAsJsonArray("tv")?.map { it.asJsonObject } ?: emptyList()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * No api_key or bearer token is checked here, while the real TMDB API answers 401 to a request
     * without valid credentials.
     */
    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "GET") return send(exchange, 405, """{"status_message":"Method not allowed."}""")
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = params(exchange.requestURI.rawQuery)
        val body = when {
            path == listOf("search", "movie") -> {
                val year = query["year"] ?: ""
                search(movies, query["query"] ?: "", "title", "original_title")
                    .filter { year.isEmpty() || text(it, "release_date").startsWith(year) }
                    .let(::results)
            }
            // search/tv ignores first_air_date_year and the other filters that TMDB accepts.
            path == listOf("search", "tv") -> results(search(shows, query["query"] ?: "", "name", "original_name"))
            path.size == 2 && path[0] == "movie" -> byId(movies, path[1])?.toString()
            path.size == 2 && path[0] == "tv" -> byId(shows, path[1])?.toString()
            else -> null
        }
        if (body == null) send(exchange, 404, """{"status_code":34,"status_message":"The resource you requested could not be found."}""")
        else send(exchange, 200, body)
    }

    private fun search(entries: List<JsonObject>, query: String, vararg fields: String): List<JsonObject> {
        val q = normalize(query)
        if (q.isEmpty()) return emptyList()
        return entries.filter { entry -> fields.any { normalize(text(entry, it)).contains(q) } }
    }

    /**
     * Answers with only a results array. TMDB also sends page, total_pages and total_results, and
     * splits matches into pages of 20.
     */
    private fun results(entries: List<JsonObject>): String {
        val array = JsonArray()
        entries.forEach { array.add(it) }
        val answer = JsonObject()
        answer.add("results", array)
        return answer.toString()
    }

    private fun byId(entries: List<JsonObject>, id: String): JsonObject? =
        id.toIntOrNull()?.let { n -> entries.firstOrNull { it.get("id")?.asInt == n } }

    private fun text(entry: JsonObject, field: String): String {
        val value = entry.get(field)
        return if (value == null || value.isJsonNull) "" else value.asString
    }

    private fun params(rawQuery: String?): Map<String, String> =
        (rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8089
    val url = TmdbServer().start(port)
    println(url)
}
