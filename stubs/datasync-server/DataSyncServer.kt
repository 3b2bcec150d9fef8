// Stand-in for the user data sync server that keeps the station SDK's cars (DataSyncApiService): a small
// working server on this machine. Each user (the Authorization token, with or without its "OAuth " prefix)
// has their databases, created by PUT; a database has a revision and records (record id, collection, fields).
// The snapshot answers a collection's records, the deltas count the changes since a revision, and a POST of
// deltas applies set and delete records when its If-Match names the current revision, then raises it.
// Point the SDK at it with the system property datasync.url = server.url.
package datasyncserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class DataSyncServer : AutoCloseable {

    private class Database {
        var revision = 1
        val records = LinkedHashMap<String, JsonObject>()
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()
    private val databases = ConcurrentHashMap<String, Database>()

    val url: String get() = "http://${http.address.hostString}:${http.address.port}/"

    fun start() = apply {
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
    }

    override fun close() = http.stop(0)

    /** The records of [collection] that [token]'s database [table] holds: their fields by id, string values. */
    fun records(token: String, table: String, collection: String): List<Map<String, String?>> =
        databases["$token/$table"]?.let { db ->
            synchronized(db) {
                db.records.values.filter { it.get("collection_id").asString == collection }.map { record ->
                    record.getAsJsonArray("fields").associate { field ->
                        val value = field.asJsonObject.getAsJsonObject("value")
                        field.asJsonObject.get("field_id").asString to value.get(value.get("type").asString)?.asString
                    }
                }
            }
        }.orEmpty()

    private fun handle(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")
            ?: return answer(exchange, 401, null)
        val parts = exchange.requestURI.path.trim('/').split('/')
        val key = "$token/${parts[0]}"
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        if (exchange.requestMethod == "PUT" && parts.size == 1) {
            databases.putIfAbsent(key, Database())
            return answer(exchange, 201, null)
        }
        val db = databases[key] ?: return answer(exchange, 404, JsonObject().apply { addProperty("error", "NotFound") })
        synchronized(db) {
            when ("${exchange.requestMethod} ${parts.getOrNull(1)}") {
                "GET snapshot" -> answer(exchange, 200, snapshot(db, query["collection_id"]))
                "GET deltas" -> answer(exchange, 200, JsonObject().apply {
                    addProperty("revision", db.revision)
                    addProperty("total", db.revision - (query["base_revision"]?.toIntOrNull() ?: 0))
                })
                "POST deltas" -> {
                    if (exchange.requestHeaders.getFirst("If-Match")?.toIntOrNull() != db.revision) return answer(exchange, 409, null)
                    val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                    db.revision++
                    request.getAsJsonArray("changes").map { it.asJsonObject }.forEach { change ->
                        val id = change.get("record_id").asString
                        when (change.get("change_type").asString) {
                            "delete" -> db.records.remove(id)
                            else -> db.records[id] = JsonObject().apply {
                                addProperty("record_id", id)
                                add("collection_id", change.get("collection_id"))
                                addProperty("revision", db.revision)
                                add("fields", JsonArray().apply {
                                    change.getAsJsonArray("changes").forEach { field ->
                                        add(JsonObject().apply {
                                            add("field_id", field.asJsonObject.get("field_id"))
                                            add("value", field.asJsonObject.get("value"))
                                        })
                                    }
                                })
                            }
                        }
                    }
                    answer(exchange, 200, null)
                }
                else -> answer(exchange, 404, null)
            }
        }
    }

    private fun snapshot(db: Database, collection: String?) = JsonObject().apply {
        val items = db.records.values.filter { collection == null || it.get("collection_id").asString == collection }
        addProperty("records_count", items.size)
        addProperty("created", "")
        addProperty("modified", "")
        add("records", JsonObject().apply { add("items", JsonArray().apply { items.forEach { add(it) } }) })
        addProperty("revision", db.revision)
    }

    private fun answer(exchange: HttpExchange, code: Int, body: JsonObject?) {
        val bytes = body?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
    }
}
