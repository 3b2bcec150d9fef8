// Stand-in for the plus backend's GraphQL API that the plus SDK (com.yandex.plus) reads the user's
// Plus state and the badges from. A small working server on this machine: it keeps each user's
// subscription, balances and unread counter, and each place's badge, in memory, and answers a
// query's root fields plusState(uid) and badge(place) with the fields that the query selects.
// A user it holds nothing for has no subscription and no points.
// Point the SDK at it with the system property "plus.backend.url" = server.url.
package plusserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class PlusServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()
    private val states = ConcurrentHashMap<String, JsonObject>()
    private val badges = ConcurrentHashMap<String, JsonObject>()

    val url: String get() = "http://127.0.0.1:${http.address.port}/graphql"

    init {
        http.createContext("/graphql") { exchange -> exchange.use { handle(it) } }
        http.start()
    }

    /** The user's subscription (NO_PLUS, PLUS, FROZEN), points by currency and unread counter. */
    fun setPlusState(uid: Long, subscription: String, balances: Map<String, Double>, counter: Int = 0) {
        states[uid.toString()] = JsonObject().apply {
            addProperty("subscriptionStatus", subscription)
            addProperty("counter", counter)
            add("balances", JsonArray().apply {
                balances.forEach { (currency, amount) ->
                    add(JsonObject().apply { addProperty("amount", amount); addProperty("currency", currency) })
                }
            })
        }
    }

    /** The badge that a place shows: its text, link and where its glyph and counter sit (LEFT, RIGHT). */
    fun setBadge(place: String, text: String?, link: String?, showNotification: Boolean = false,
                 plusIconPosition: String? = null, counterPosition: String? = null) {
        badges[place] = JsonObject().apply {
            addProperty("text", text)
            addProperty("link", link)
            addProperty("showNotification", showNotification)
            addProperty("plusIconPosition", plusIconPosition)
            addProperty("counterPosition", counterPosition)
        }
    }

    private fun handle(exchange: HttpExchange) {
        val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        val variables = request.getAsJsonObject("variables") ?: JsonObject()
        val answer = JsonObject()
        try {
            val document = request["query"].asString
            val selection = Parser(document.substring(document.indexOf('{'))).selectionSet()
            answer.add("data", JsonObject().apply {
                selection.forEach { field -> add(field.name, project(resolve(field, variables), field.selection)) }
            })
        } catch (e: IllegalArgumentException) {
            answer.add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", e.message) }) })
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun resolve(field: Field, variables: JsonObject): JsonElement {
        fun argument(name: String): String {
            val value = field.arguments[name] ?: throw IllegalArgumentException("${field.name} needs $name")
            return if (value.startsWith("$")) variables[value.drop(1)]?.asString
                ?: throw IllegalArgumentException("no variable $value") else value.trim('"')
        }
        return when (field.name) {
            "plusState" -> states[argument("uid")] ?: JsonObject().apply {
                addProperty("subscriptionStatus", "NO_PLUS")
                addProperty("counter", 0)
                add("balances", JsonArray())
            }
            "badge" -> badges[argument("place")] ?: JsonNull.INSTANCE
            else -> throw IllegalArgumentException("unknown field ${field.name}")
        }
    }

    /** The value with only the selected fields, in lists item by item. */
    private fun project(value: JsonElement, selection: List<Field>): JsonElement = when {
        selection.isEmpty() || value.isJsonNull -> value
        value.isJsonArray -> JsonArray().apply { value.asJsonArray.forEach { add(project(it, selection)) } }
        else -> JsonObject().apply {
            selection.forEach { field ->
                add(field.name, project(value.asJsonObject[field.name] ?: JsonNull.INSTANCE, field.selection))
            }
        }
    }

    private class Field(val name: String, val arguments: Map<String, String>, val selection: List<Field>)

    /** Reads a selection set: `{ name(arg: value, ...) { ... } ... }`. */
    private class Parser(private val text: String) {
        private var at = 0

        private fun skip() { while (at < text.length && (text[at].isWhitespace() || text[at] == ',')) at++ }

        private fun name(): String {
            skip()
            val start = at
            while (at < text.length && (text[at].isLetterOrDigit() || text[at] in "_$\"")) at++
            require(at > start) { "name expected at $start" }
            return text.substring(start, at)
        }

        private fun expect(c: Char): Boolean { skip(); return (at < text.length && text[at] == c).also { if (it) at++ } }

        fun selectionSet(): List<Field> {
            require(expect('{')) { "{ expected at $at" }
            val fields = ArrayList<Field>()
            while (!expect('}')) {
                val name = name()
                val arguments = LinkedHashMap<String, String>()
                if (expect('(')) {
                    while (!expect(')')) {
                        val argument = name()
                        require(expect(':')) { ": expected at $at" }
                        arguments[argument] = name()
                    }
                }
                skip()
                fields += Field(name, arguments, if (at < text.length && text[at] == '{') selectionSet() else emptyList())
            }
            return fields
        }
    }

    override fun close() = http.stop(0)
}
