/*
 * Stand-in for the content API's server (radios, podcasts, countries, home tabs, search, stats),
 * which can't be had here. A small HTTP server on this machine that answers the app's API
 * requests (APIClient) from a data file, stubs/contentserver/content.json, computing every
 * answer from the request: the country's tops from ranks and the plays it was sent, search
 * matches, tabs offered per country. Start it in a test with ContentServer().start() (a free
 * port), or on its own with `main` (port 8080 unless given). It also stands in for the song
 * catalogue (under /catalogue/): song lookups by words, answered from the data file's songs, and
 * serves the images its addresses name (/images/..) from the files beside it.
 * Its stream addresses (under /streams/) answer as ICY streams that carry the radio's stream_title.
 */
package com.tordato.contentserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class ContentServer(private val dataFile: File = File("stubs/contentserver/content.json"), port: Int = 0) {

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** What each radio plays now, by radio id; a radio left out has no metadata. */
    val nowPlaying = list("now_playing").associateBy { it.get("radio_id").asLong }.toMutableMap()

    /** Devices by the token they were given. A call needs a device token; one given before a restart still counts. */
    val devices = mutableMapOf<String, String>()
    /** Plays received through the stats, by radio id. */
    val plays = mutableMapOf<Long, Int>()
    /** Search terms by search id, and the feedback sent for them. */
    private val searches = mutableMapOf<String, String>()
    val feedback = mutableListOf<JsonObject>()
    val pushTokens = mutableMapOf<String, String>()

    val port get() = server.address.port
    val baseUrl get() = "http://127.0.0.1:$port/api/"
    val catalogueUrl get() = "http://127.0.0.1:$port/catalogue/"

    fun start() = apply {
        server.createContext("/api/") { reply(it, ::answer) }
        server.createContext("/catalogue/") { reply(it) { exchange -> songs(query(exchange)["term"]) } }
        server.createContext("/streams/", ::stream)
        // the data file's images: files under its folder (images/..), by the same path
        server.createContext("/images/") { exchange ->
            val file = File(dataFile.absoluteFile.parent, exchange.requestURI.path).takeIf { it.isFile }
            exchange.sendResponseHeaders(if (file == null) 404 else 200, file?.length() ?: -1)
            exchange.responseBody.use { out -> file?.inputStream()?.use { it.copyTo(out) } }
        }
        server.start()
    }

    private fun reply(exchange: HttpExchange, answer: (HttpExchange) -> JsonObject?) {
        val answer = try {
            answer(exchange)
        } catch (e: Exception) {
            error(400, e.toString())
        }
        val host = "http://" + exchange.requestHeaders.getFirst("Host")
        val bytes = absolute(answer ?: error(404, "no such call"), host).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /**
     * A few bytes of silence, each followed by a title block when the request asks for them
     * (`Icy-MetaData: 1`): the stream title of the radio with this address, else none.
     */
    private fun stream(exchange: HttpExchange) {
        val metaint = 64
        val title = list("radios").firstOrNull { radio -> radio.getAsJsonArray("streams").any { it.asString == exchange.requestURI.path } }
            ?.str("stream_title").orEmpty()
        val block = "StreamTitle='$title';".toByteArray().let { it.copyOf((it.size + 15) / 16 * 16) }
        val icy = exchange.requestHeaders.getFirst("Icy-MetaData") == "1"
        val part = ByteArray(metaint) + if (icy) byteArrayOf((block.size / 16).toByte()) + block else byteArrayOf()
        if (icy) exchange.responseHeaders.add("icy-metaint", "$metaint")
        exchange.responseHeaders.add("Content-Type", "audio/mpeg")
        exchange.sendResponseHeaders(200, part.size * 4L)
        exchange.responseBody.use { out -> repeat(4) { out.write(part) } }
    }

    private fun query(exchange: HttpExchange) = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    fun stop() = server.stop(0)

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("error_code", code)
        addProperty("error_message", message)
    }

    private fun ok(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        addProperty("error_code", 0)
        pairs.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) }
    }

    private fun answer(exchange: HttpExchange): JsonObject? {
        val query = query(exchange)
        val body = if (exchange.requestMethod == "POST") JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject else JsonObject()
        val token = body.str("device_token") ?: query["device_token"]
        return when (exchange.requestURI.path.removePrefix("/api/")) {
            "register_device" -> {
                val serial = body.str("serial_number") ?: return error(400, "serial_number missing")
                UUID.randomUUID().toString().let { devices[it] = serial; ok("device_token" to it) }
            }
            "sync" -> if (token.isNullOrEmpty()) error(401, "unknown device") else sync(query["since"]?.toLong() ?: 0)
            "home" -> if (token.isNullOrEmpty()) error(401, "unknown device") else home(body.str("country_code"))
            "search" -> search(body.str("search_terms").orEmpty(), body.str("country_code"))
            "search_feedback" -> body.str("search_uuid").takeIf { it in searches }?.let { feedback.add(body); ok() }
                ?: error(404, "unknown search")
            "register_push_token" -> if (token.isNullOrEmpty()) error(401, "unknown device") else {
                pushTokens[token!!] = body.str("firebase_push_token") ?: body.str("push_token").orEmpty(); ok()
            }
            "stats" -> {
                body.getAsJsonArray("plays")?.map { it.asJsonObject }?.filter { it.get("success")?.asBoolean == true }
                    ?.forEach { play -> play.get("radio")?.asLong?.let { plays[it] = (plays[it] ?: 0) + 1 } }
                ok()
            }
            "podcast_info" -> podcast(query["id"])?.let { ok("podcast" to info(it)) } ?: error(404, "unknown podcast")
            "podcast_episodes" -> podcast(query["id"])?.let { ok("episodes" to it.getAsJsonArray("episodes")) }
                ?: error(404, "unknown podcast")
            "podcast_tops" -> ok("tops" to list("podcasts").filter { query["country_code"] in listOf(null, it.str("country")) }
                .sortedByDescending { it.get("rank").asInt }.map { summary(it) })
            "radios_metadata" -> query["radio_id"]!!.toLong().let { id ->
                val playing = nowPlaying[id]?.deepCopy()?.apply { addProperty("no_metadata_available", false) }
                ok("radios_metadata" to listOf(playing ?: JsonObject().apply { addProperty("radio_id", id); addProperty("no_metadata_available", true) }))
            }
            // every country's available radios, the most played and best ranked first
            "world_tops" -> ok("radios" to list("radios").filter { it.get("unavailable")?.asBoolean != true }
                .sortedByDescending { (plays[it.get("id").asLong] ?: 0) * 1000 + it.get("rank").asInt }.map { it.get("id").asLong })
            else -> null
        }
    }

    /** The catalogue's songs whose artist and name hold every word of [term]. */
    private fun songs(term: String?): JsonObject {
        val words = term.orEmpty().lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
        val found = list("songs").filter { song ->
            val text = "${song.str("artistName")} ${song.str("trackName")}".lowercase()
            words.isNotEmpty() && words.all { it in text }
        }
        return JsonObject().apply { addProperty("resultCount", found.size); add("results", JsonArray().apply { found.forEach { add(it.deepCopy()) } }) }
    }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString

    private fun list(key: String) = data.getAsJsonArray(key).map { it.asJsonObject }

    /** Addresses in the data file are paths on this server; answers carry them in full. */
    private fun <T : JsonElement> absolute(element: T, host: String): T = element.also {
        when {
            it.isJsonArray -> it.asJsonArray.forEachIndexed { i, e ->
                if (e.isJsonPrimitive && e.asString.startsWith("/")) it.asJsonArray.set(i, Gson().toJsonTree(host + e.asString))
                else absolute(e, host)
            }
            it.isJsonObject -> it.asJsonObject.entrySet().forEach { (k, v) ->
                if (v.isJsonPrimitive && v.asString.startsWith("/")) it.asJsonObject.addProperty(k, host + v.asString) else absolute(v, host)
            }
        }
    }

    private fun sync(since: Long): JsonObject {
        val timestamp = data.get("timestamp").asLong
        val answer = ok("server_timestamp" to timestamp, "default_country" to data.str("default_country"))
        if (since < timestamp) {
            listOf("countries", "regions", "cities", "genres", "radios").forEach { answer.add(it, data.get(it).deepCopy()) }
        }
        return answer
    }

    private fun country(code: String?) = list("countries").firstOrNull { it.str("code") == code }
        ?: list("countries").first { it.str("code") == data.str("default_country") }

    /** A country's available radios, the most played and best ranked first. */
    private fun tops(country: JsonObject) = list("radios")
        .filter { it.get("country").asLong == country.get("id").asLong && it.get("unavailable")?.asBoolean != true }
        .sortedByDescending { (plays[it.get("id").asLong] ?: 0) * 1000 + it.get("rank").asInt }

    private fun podcast(id: String?) = list("podcasts").firstOrNull { it.get("id").asString == id }

    private fun summary(podcast: JsonObject) = JsonObject().apply {
        listOf("id", "name", "artist_name", "artwork_url").forEach { add(it, podcast.get(it)) }
    }

    private fun info(podcast: JsonObject) = summary(podcast).apply { add("description", podcast.get("description")) }

    /** The tabs offered in the country, in the data file's order; a "top" tab lists the country's tops. */
    private fun home(countryCode: String?): JsonObject {
        val country = country(countryCode)
        val tabs = list("home_tabs").filter { tab -> tab.getAsJsonArray("countries")?.any { it.asString == country.str("code") } ?: true }
            .map { tab ->
                val items = if (tab.str("computed") == "top") tops(country).take(20).map { JsonObject().apply { add("radio", it.get("id")) } }
                else tab.getAsJsonArray("list").map { it.asJsonObject.deepCopy() }.onEach { item ->
                    item.get("podcast")?.let { item.add("podcast", summary(podcast(it.asString)!!)) }
                }
                JsonObject().apply {
                    addProperty("key", tab.str("key"))
                    addProperty("name", tab.str("name"))
                    add("list", JsonArray().apply { items.forEach { add(it) } })
                }
            }
        return ok("tabs" to tabs)
    }

    /**
     * Radios whose name, genres, city, region or country hold every word, and podcasts whose name,
     * author or description do; name matches first, then the asking country's radios, then rank.
     */
    private fun search(terms: String, countryCode: String?): JsonObject {
        val words = terms.lowercase().split(' ').filter { it.isNotBlank() }
        fun names(key: String, ids: List<Long>) = list(key).filter { it.get("id").asLong in ids }.joinToString(" ") { it.str("name")!! }
        val country = country(countryCode).get("id").asLong
        val radios = list("radios").filter { radio ->
            val city = list("cities").firstOrNull { it.get("id").asLong == radio.get("city").asLong }
            val region = list("regions").firstOrNull { it.get("id").asLong == radio.get("region").asLong }
            val text = listOf(radio.str("name"), names("genres", radio.getAsJsonArray("genres").map { it.asLong }), city?.str("name"),
                region?.str("name"), names("countries", listOf(radio.get("country").asLong))).joinToString(" ").lowercase()
            words.isNotEmpty() && words.all { it in text }
        }.sortedWith(compareBy<JsonObject>({ r -> words.none { it in r.str("name")!!.lowercase() } }, { it.get("country").asLong != country })
            .thenByDescending { it.get("rank").asInt })
        val podcasts = list("podcasts").filter { p ->
            val text = listOf(p.str("name"), p.str("artist_name"), p.str("description")).joinToString(" ").lowercase()
            words.isNotEmpty() && words.all { it in text }
        }
        val uuid = UUID.randomUUID().toString().also { searches[it] = terms }
        return ok("search_uuid" to uuid, "radios" to radios.map { it.get("id").asLong }, "podcasts" to podcasts.map { summary(it) })
    }
}

/** Runs the server on its own: `ContentServer [port] [data file]`. */
fun main(args: Array<String>) {
    val server = ContentServer(File(args.getOrElse(1) { "stubs/contentserver/content.json" }), args.getOrNull(0)?.toInt() ?: 8080).start()
    println("Content server at ${server.baseUrl}")
}
