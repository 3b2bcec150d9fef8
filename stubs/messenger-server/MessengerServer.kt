// Stand-in for the messenger server that the messenger SDK (com.yandex.messaging) talks to through
// its method API. A small working server on this machine: it keeps users, chats (with members,
// admins and versions) and each user's buckets in memory, and answers each method from what it
// holds. The caller is the user named by the "Authorization: OAuth <user id>" header.
// Point the SDK at it with ApiCallFactory(server.apiUrl, moshi).
package messengerserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class MessengerServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()

    private class User(val id: String, val name: String)

    private class Chat(val id: String, var name: String?) {
        val members = LinkedHashSet<String>()
        val admins = LinkedHashSet<String>()
        var version = 1L
    }

    private class Bucket(val version: Long, val value: JsonObject?)

    private val users = ConcurrentHashMap<String, User>()
    private val chats = ConcurrentHashMap<String, Chat>()
    private val buckets = ConcurrentHashMap<String, Bucket>()

    val apiUrl: String get() = "http://127.0.0.1:${http.address.port}/api/"

    init {
        http.createContext("/api/") { exchange -> exchange.use { handle(it) } }
        http.start()
    }

    fun addUser(id: String, name: String) {
        users[id] = User(id, name)
    }

    /** A group chat with these members; returns its id. */
    fun addGroupChat(id: String, name: String, vararg members: String): String {
        chats[id] = Chat(id, name).apply { this.members.addAll(members) }
        return id
    }

    override fun close() = http.stop(0)

    private class Failure(val code: Int, message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestURI.path.removePrefix("/api/")
        val caller = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ") ?: ANONYMOUS
        val params = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val (code, answer) = try {
            200 to synchronized(this) { call(method, caller, params) }
        } catch (failure: Failure) {
            failure.code to JsonObject().apply { addProperty("message", failure.message) }
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun call(method: String, caller: String, params: JsonObject): JsonObject = when (method) {
        "get_users_data" -> JsonObject().apply {
            add("users", array(params.strings("users").mapNotNull { users[it] }.map(::userJson)))
        }
        "get_chats_info" -> JsonObject().apply {
            add("chats", array(params.strings("chat_ids").mapNotNull { chats[it] }.map(::chatJson)))
        }
        "create_private_chat" -> {
            val user = users[params.get("user_id").asString] ?: throw Failure(404, "no such user")
            val id = listOf(caller, user.id).sorted().joinToString("_")
            val chat = chats.getOrPut(id) { Chat(id, null).apply { members.addAll(listOf(caller, user.id)) } }
            JsonObject().apply {
                add("chat", chatJson(chat))
                add("user", userJson(user))
            }
        }
        "change_chat_members" -> changeUsers(params) { it.members }
        "change_chat_admins" -> changeUsers(params) { it.admins }
        "search" -> {
            val query = params.get("query").asString.lowercase()
            val limit = params.get("limit")?.asInt ?: Int.MAX_VALUE
            JsonObject().apply {
                add("users", array(users.values.filter { query in it.name.lowercase() }.take(limit).map(::userJson)))
                add("chats", array(chats.values.filter { query in it.name.orEmpty().lowercase() }.take(limit).map(::chatJson)))
            }
        }
        "get_bucket" -> bucketsJson(params.get("bucket_name").asString, caller)
        "set_bucket" -> {
            val name = params.get("bucket_name").asString
            val stored = buckets["$caller/$name"]?.version ?: 0
            if (params.get("version")?.asLong != stored) throw Failure(409, "bucket version is $stored")
            buckets["$caller/$name"] = Bucket(stored + 1, params.getAsJsonObject("bucket_value"))
            bucketsJson(name, caller)
        }
        else -> throw Failure(404, "no method $method")
    }

    /** Adds and removes users of a chat's set; users the server does not know are refused. */
    private fun changeUsers(params: JsonObject, set: (Chat) -> MutableSet<String>): JsonObject {
        val chat = chats[params.get("chat_id").asString] ?: throw Failure(404, "no such chat")
        val change = params.getAsJsonObject("users") ?: JsonObject()
        val refused = JsonArray()
        change.strings("add").forEach { id ->
            if (users.containsKey(id)) set(chat).add(id)
            else refused.add(JsonObject().apply { addProperty("guid", id); addProperty("code", "not_found") })
        }
        change.strings("remove").forEach { set(chat).remove(it) }
        chat.version++
        return JsonObject().apply {
            add("chat", chatJson(chat))
            add("errors", refused)
        }
    }

    private fun bucketsJson(name: String, caller: String) = JsonObject().apply {
        add("buckets", JsonObject().apply {
            buckets["$caller/$name"]?.let { bucket ->
                add(name, JsonObject().apply {
                    addProperty("bucket_name", name)
                    addProperty("version", bucket.version)
                    add("bucket_value", bucket.value)
                })
            }
        })
    }

    private fun userJson(user: User) = JsonObject().apply {
        addProperty("user_id", user.id)
        addProperty("display_name", user.name)
    }

    private fun chatJson(chat: Chat) = JsonObject().apply {
        addProperty("chat_id", chat.id)
        addProperty("name", chat.name)
        addProperty("version", chat.version)
        add("members", array(chat.members.map { gson.toJsonTree(it) }))
    }

    private fun array(items: List<com.google.gson.JsonElement>) = JsonArray().apply { items.forEach(::add) }

    private fun JsonObject.strings(name: String): List<String> =
        getAsJsonArray(name)?.map { it.asString }.orEmpty()

    private companion object {
        const val ANONYMOUS = "anonymous"
    }
}
