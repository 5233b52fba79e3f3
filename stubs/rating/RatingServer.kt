// Stand-in for the film rating service (rating.kinopoisk.ru), which cannot be reached here: serves <id>.xml from stubs/rating/ratings.json on loopback.
package rating

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** GET /<film id>.xml answers <rating><kp_rating>..</kp_rating><imdb_rating>..</imdb_rating></rating>; unknown ids 404. */
class RatingServer(private val catalog: File = File("stubs/rating/ratings.json")) {
    private var server: HttpServer? = null

    fun start(port: Int = 0): String {
        val ratings = JsonParser.parseString(catalog.readText()).asJsonObject
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange ->
            val id = exchange.requestURI.path.removePrefix("/").removeSuffix(".xml")
            val entry = ratings.getAsJsonObject(id)
            val body = entry?.entrySet()?.joinToString("", "<rating>", "</rating>") { (source, value) ->
                "<${source}_rating>${value.asString}</${source}_rating>"
            }
            val bytes = (body ?: "not found").toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        return "http://${s.address.address.hostAddress}:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}

fun main(args: Array<String>) {
    println(RatingServer().start(args.firstOrNull()?.toInt() ?: 8090))
}
