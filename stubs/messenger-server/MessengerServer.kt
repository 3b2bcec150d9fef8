// Stand-in for the messenger server that the messenger SDK (com.yandex.messaging) talks to through
// its method API and its socket. A small working server on this machine: it keeps users, chats
// (with members, admins, versions, messages, complain links, response times and complaints), each user's buckets and
// starred messages and each message's reactions in memory, and answers
// each method from what it holds; on the socket (a web socket of JSON frames) members post
// messages and reactions to their chats and read their history. The caller is the user named by the
// "Authorization: OAuth <user id>" header. Uploaded files are kept and served back by their id; an uploaded
// chat avatar is kept with its chat.
// Point the SDK at it with the system properties messenger.api.url, messenger.file.url and messenger.socket.url
// (apiUrl, fileUrl, socketUrl).
package messengerserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class MessengerServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()

    private class User(val id: String, val name: String)

    private class Chat(val id: String, var name: String?) {
        var description: String? = null
        var alias: String? = null
        val inviteHash: String = java.util.UUID.randomUUID().toString()
        val members = LinkedHashSet<String>()
        val admins = LinkedHashSet<String>()
        var version = 1L
        val messages = ArrayList<JsonObject>()
        val memberRights = LinkedHashMap<String, Boolean>()
        var complainLinks: List<String>? = null
        var responseTime: Long? = null
        val reports = ArrayList<String>()
        var pinned: Long? = null
        var avatar: ByteArray? = null
        /** When the chat's message was last pinned or unpinned, in microseconds (0: never). */
        var pinAction = 0L
        /** Each message's reactions: its members' one reaction each, by type, the version of those, and the tokens of the changes applied. */
        val reactions = HashMap<Long, LinkedHashMap<String, Int>>()
        val reactionVersions = HashMap<Long, Long>()
        val reactionTokens = HashSet<String>()

        fun pin(timestamp: Long?) {
            pinned = timestamp
            pinAction = maxOf(System.currentTimeMillis() * 1000, pinAction + 1)
        }
    }

    private class Bucket(val version: Long, val value: JsonObject?)

    private val users = ConcurrentHashMap<String, User>()
    private val chats = ConcurrentHashMap<String, Chat>()
    private val buckets = ConcurrentHashMap<String, Bucket>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    /** Each user's starred messages, as "<chat id>/<timestamp>". */
    private val starred = ConcurrentHashMap<String, MutableSet<String>>()

    private val socketServer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** The last message's timestamp, in microseconds: each message posted, in any chat, gets a later one. */
    private var lastTimestamp = 0L

    @Synchronized
    private fun nextTimestamp(): Long = maxOf(System.currentTimeMillis() * 1000, lastTimestamp + 1).also { lastTimestamp = it }

    val apiUrl: String get() = "http://127.0.0.1:${http.address.port}/api/"

    val fileUrl: String get() = "http://127.0.0.1:${http.address.port}/files/"

    val socketUrl: String get() = "ws://127.0.0.1:${socketServer.localPort}/socket"

    init {
        http.createContext("/api/") { exchange -> exchange.use { handle(it) } }
        http.createContext("/files/") { exchange -> exchange.use { handleFile(it) } }
        http.start()
        thread(isDaemon = true, name = "messenger-socket") {
            while (!socketServer.isClosed) {
                val client = runCatching { socketServer.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use { serveSocket(it) } }
            }
        }
    }

    fun addUser(id: String, name: String) {
        users[id] = User(id, name)
    }

    /** Makes [userId] an admin of the chat, as its owner would. */
    fun addAdmin(chatId: String, userId: String) = chat(chatId) { it.admins.add(userId); it.version++; Unit }

    /** The chat's avatar as its last change uploaded it, or null. */
    fun avatar(chatId: String): ByteArray? = chat(chatId) { it.avatar }

    /** The chat's name and description as the server keeps them. */
    fun nameAndDescription(chatId: String): Pair<String?, String?> = chat(chatId) { it.name to it.description }

    /** What members of the chat may do, as its admins set it. */
    fun memberRights(chatId: String): Map<String, Boolean> = chat(chatId) { it.memberRights.toMap() }

    /** The chat's members, in the order they joined. */
    fun members(chatId: String): List<String> = chat(chatId) { it.members.toList() }

    /** A group chat with these members; returns its id. */
    fun addGroupChat(id: String, name: String, vararg members: String): String {
        chats[id] = Chat(id, name).apply { this.members.addAll(members) }
        return id
    }

    /** The private chat of the users [a] and [b], nameless as create_private_chat makes it; returns its id. */
    fun addPrivateChat(a: String, b: String): String = privateChatId(a, b).also { chats[it] = Chat(it, null).apply { members.addAll(listOf(a, b)) } }

    /** Sets what the members of a chat may do, as its admins would. */
    fun setMemberRights(chatId: String, rights: Map<String, Boolean>) = chat(chatId) { it.memberRights.putAll(rights); it.version++; Unit }

    /** The links where the chat is to be complained about, which its info then carries. */
    fun setComplainLinks(chatId: String, links: List<String>) {
        chats.getValue(chatId).complainLinks = links
    }

    /** How soon the chat answers, in seconds, which its info then tells. */
    fun setResponseTime(chatId: String, seconds: Long) {
        chats.getValue(chatId).responseTime = seconds
    }

    /** The complaints about the chat, "<user>: <reason>", oldest first. */
    fun reports(chatId: String): List<String> = chat(chatId) { it.reports.toList() }

    /** The value of the user's bucket [name] as last written, or null. */
    fun bucketValue(userId: String, name: String): JsonObject? = buckets["$userId/$name"]?.value

    /** Posts a text to the chat as its member `from`, as that member's client would. */
    fun postMessage(chatId: String, from: String, text: String) {
        val plain = JsonObject().apply {
            addProperty("ChatId", chatId)
            add("Text", JsonObject().apply { addProperty("MessageText", text) })
        }
        socketCall("post_message", from, JsonObject().apply { add("ClientMessage", JsonObject().apply { add("Plain", plain) }) })
    }

    /** Posts a file to the chat as its member `from` (an image when [width] and [height] are given), kept with the server's files. */
    fun postFile(chatId: String, from: String, name: String, bytes: ByteArray, width: Int? = null, height: Int? = null) {
        val id = "file/$chatId/${files.size}/$name"
        files[id] = bytes
        val file = JsonObject().apply {
            addProperty("FileId", id)
            addProperty("Name", name)
            addProperty("Size", bytes.size)
            addProperty("Width", width)
            addProperty("Height", height)
        }
        val plain = JsonObject().apply {
            addProperty("ChatId", chatId)
            add(if (width != null && height != null) "Image" else "File", file)
        }
        socketCall("post_message", from, JsonObject().apply { add("ClientMessage", JsonObject().apply { add("Plain", plain) }) })
    }

    /** The names of the files of the chat's messages (null for a message without one), oldest first. */
    fun fileNames(chatId: String): List<String?> = chat(chatId) { chat -> chat.messages.map { it.fileName() } }

    /** The texts of the chat's messages, oldest first. */
    fun texts(chatId: String): List<String?> = chat(chatId) { chat -> chat.messages.map { it.text() } }

    /** The last message of the chat, when it carries a file: its kind ("image" or "file") and the file's bytes as the server keeps them. */
    fun lastFile(chatId: String): Pair<String, ByteArray>? = chat(chatId) { chat ->
        val message = chat.messages.lastOrNull() ?: return null
        val plain = message.getAsJsonObject("ClientMessage").getAsJsonObject("Plain")
        val file = plain.getAsJsonObject("Image") ?: plain.getAsJsonObject("File") ?: return null
        (message.mediaType() ?: return null) to (files[file.get("FileId").asString] ?: return null)
    }

    /** The text (or the file's name) of the message that the chat's message with this text quotes, or null. */
    fun quotedText(chatId: String, text: String): String? = chat(chatId) { chat ->
        val ref = (chat.messages.firstOrNull { it.text() == text } ?: return null).getAsJsonObject("ClientMessage").getAsJsonObject("Plain")
            .getAsJsonArray("ForwardedMessageRefs")?.firstOrNull()?.asJsonObject ?: return null
        chat.messages.firstOrNull { it.timestamp() == ref.get("Timestamp").asLong }?.let { it.text() ?: it.fileName() }
    }

    /** Stars the message of the chat with this text for [userId], as that user's client would. */
    fun star(chatId: String, userId: String, text: String) = chat(chatId) { chat ->
        val message = chat.messages.first { it.text() == text }
        starred.getOrPut(userId) { LinkedHashSet() }.add("$chatId/${message.timestamp()}")
        Unit
    }

    /** Pins the message of the chat with this text, as an admin's client would. */
    fun pin(chatId: String, text: String) = synchronized(this) {
        val chat = chats.getValue(chatId)
        chat.pin(chat.messages.first { it.text() == text }.timestamp())
    }

    /** The texts of the chat's messages that [userId] starred, oldest first. */
    fun starredTexts(chatId: String, userId: String): List<String> = chat(chatId) { chat ->
        chat.messages.filter { "$chatId/${it.timestamp()}" in starred[userId].orEmpty() }.mapNotNull { it.text() }
    }

    /** Sets [userId]'s reaction [type] to the chat's message with this text, as that user's client would. */
    fun react(chatId: String, userId: String, text: String, type: Int) {
        val timestamp = chat(chatId) { chat -> chat.messages.first { it.text() == text }.timestamp() }
        val reaction = JsonObject().apply {
            addProperty("ChatId", chatId)
            addProperty("Timestamp", timestamp)
            addProperty("Type", type)
            addProperty("Action", REACTION_SET)
        }
        synchronized(this) { socketCall("post_message", userId, JsonObject().apply { add("ClientMessage", JsonObject().apply { add("Reaction", reaction) }) }) }
    }

    /** The count of each reaction type that the chat's message with this text has. */
    fun reactionCounts(chatId: String, text: String): Map<Int, Int> = chat(chatId) { chat ->
        chat.reactions[chat.messages.first { it.text() == text }.timestamp()].orEmpty().values.groupingBy { it }.eachCount()
    }

    /** The text of the chat's pinned message, or null. */
    fun pinnedText(chatId: String): String? = chat(chatId) { chat -> chat.messages.firstOrNull { it.timestamp() == chat.pinned }?.text() }

    /** What [read] gives of the chat, read or changed while no call does. */
    private inline fun <T> chat(chatId: String, read: (Chat) -> T): T = synchronized(this) { read(chats.getValue(chatId)) }

    override fun close() {
        http.stop(0)
        socketServer.close()
    }

    private class Failure(val code: Int, message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestURI.path.removePrefix("/api/")
        val params = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        answer(exchange) { call(method, exchange.caller(), params) }
    }

    private fun HttpExchange.caller() = requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ") ?: ANONYMOUS

    /** Answers with what [call] gives as JSON, or with the failure it throws. */
    private fun answer(exchange: HttpExchange, call: () -> JsonObject) {
        val (code, answer) = try {
            200 to synchronized(this) { call() }
        } catch (failure: Failure) {
            failure.code to JsonObject().apply { addProperty("message", failure.message) }
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * POST change_chat_avatar/<chat id> makes the body the chat's avatar, for those who may change the chat;
     * POST <kind>/<upload id> keeps the body as a file; GET <file id> gives it back.
     */
    private fun handleFile(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/files/")
        if (path.startsWith("change_chat_avatar/")) return answer(exchange) {
            val chat = memberChat(path.substringAfter('/'), exchange.caller())
            if ("change" !in rights(chat, exchange.caller())) throw Failure(403, "may not change the chat")
            chat.avatar = exchange.requestBody.readBytes()
            chat.version++
            JsonObject().apply { add("data", chatJson(chat)) }
        }
        val (code, bytes) = if (exchange.requestMethod == "POST") {
            val id = "file/$path"
            files[id] = exchange.requestBody.readBytes()
            200 to gson.toJson(JsonObject().apply { addProperty("file_id", id) }).toByteArray()
        } else {
            files[path]?.let { 200 to it } ?: (404 to ByteArray(0))
        }
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun call(method: String, caller: String, params: JsonObject): JsonObject = when (method) {
        // The disk that keeps the files clients upload: its size, and what the files it holds leave free.
        "get_disk_info" -> JsonObject().apply {
            addProperty("total", DISK_SIZE)
            addProperty("available", DISK_SIZE - files.values.sumOf { it.size.toLong() })
        }
        "get_users_data" -> JsonObject().apply {
            add("users", array(params.strings("users").mapNotNull { users[it] }.map(::userJson)))
        }
        "get_chats_info" -> JsonObject().apply {
            // A private chat's request, "private/<user>", names the caller's chat with that user.
            val ids = params.strings("chat_ids").map { if (it.startsWith("private/")) privateChatId(caller, it.substringAfter('/')) else it }
            add("chats", array(ids.mapNotNull { chats[it] }.map { chat ->
                chatJson(chat).apply {
                    add("rights", array(rights(chat, caller).map { gson.toJsonTree(it) }))
                    // Those who may add users get the link that invites others in.
                    if ("add_users" in rights(chat, caller)) addProperty("invite_link", "${apiUrl.removeSuffix("api/")}join/${chat.inviteHash}")
                }
            }))
        }
        "create_private_chat" -> {
            val user = users[params.get("user_id").asString] ?: throw Failure(404, "no such user")
            val id = privateChatId(caller, user.id)
            val chat = chats.getOrPut(id) { Chat(id, null).apply { members.addAll(listOf(caller, user.id)) } }
            JsonObject().apply {
                add("chat", chatJson(chat))
                add("user", userJson(user))
            }
        }
        // A new group chat or channel with its name, description and the members it names that the server knows; the
        // caller makes it and is its admin. A chat without a name is refused.
        "create_chat" -> {
            val name = params.get("name")?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
            if (name.isEmpty()) throw Failure(400, "a chat needs a name")
            val id = "chat-${java.util.UUID.randomUUID()}"
            val chat = Chat(id, name).apply {
                description = params.get("description")?.takeIf { !it.isJsonNull }?.asString
                // In a channel only its admins write.
                if (params.get("channel")?.asBoolean == true) memberRights["write"] = false
                members.add(caller)
                admins.add(caller)
                params.getAsJsonObject("permissions")?.strings("users")?.filter(users::containsKey)?.let(members::addAll)
            }
            chats[id] = chat
            JsonObject().apply { add("chat", chatJson(chat)) }
        }
        "get_chat_participants" -> {
            // The members in the order they joined, a page after the user named by "after".
            val members = memberChat(params.get("chat_id").asString, caller).members.toList()
            val after = params.get("after")?.takeIf { !it.isJsonNull }?.asString
            val page = members.drop(after?.let { members.indexOf(it) + 1 } ?: 0).take(params.get("limit")?.asInt ?: members.size)
            JsonObject().apply { add("users", array(page.mapNotNull { users[it] }.map(::userJson))) }
        }
        "search_chat_participants" -> {
            val query = params.get("query").asString.lowercase()
            val found = memberChat(params.get("chat_id").asString, caller).members.mapNotNull { users[it] }
                .filter { query in it.name.lowercase() }.take(params.get("limit")?.asInt ?: Int.MAX_VALUE)
            JsonObject().apply { add("users", array(found.map(::userJson))) }
        }
        "change_chat_members" -> changeUsers(params, caller, "add_users", "remove_users") { it.members }
        "change_chat_admins" -> changeUsers(params, caller, "change_role", "change_role") { it.admins }
        "report_chat" -> {
            val chat = chats[params.get("chat_id").asString] ?: throw Failure(404, "no such chat")
            synchronized(this) { chat.reports.add("$caller: ${params.get("reason").asString}") }
            chatJson(chat)
        }
        // The users other than the caller whose names match the query, to pick from.
        "get_suggest" -> {
            val query = params.get("query").asString.lowercase()
            JsonObject().apply { add("users", array(users.values.filter { it.id != caller && query in it.name.lowercase() }.map(::userJson))) }
        }
        "search" -> {
            val query = params.get("query").asString.lowercase()
            val limit = params.get("limit")?.asInt ?: Int.MAX_VALUE
            JsonObject().apply {
                add("users", array(users.values.filter { query in it.name.lowercase() }.take(limit).map(::userJson)))
                add("chats", array(chats.values.filter { query in it.name.orEmpty().lowercase() }.take(limit).map(::chatJson)))
            }
        }
        "get_chat_settings" -> {
            val chat = memberChat(params.get("chat_id").asString, caller)
            JsonObject().apply {
                addProperty("chat_id", chat.id)
                addProperty("version", chat.version)
                // Members write unless an admin said otherwise.
                add("member_rights", gson.toJsonTree(mapOf("write" to true) + chat.memberRights))
            }
        }
        // A change of the chat's name, description or alias by those who may change it, made on the chat's current version.
        "set_chat_info" -> {
            val chat = memberChat(params.get("chat_id").asString, caller)
            if ("change" !in rights(chat, caller)) throw Failure(403, "may not change the chat")
            if (params.get("version").asLong != chat.version) throw Failure(409, "the chat has changed")
            params.get("name")?.takeIf { !it.isJsonNull }?.let { chat.name = it.asString }
            params.get("description")?.takeIf { !it.isJsonNull }?.let { chat.description = it.asString }
            params.get("alias")?.takeIf { !it.isJsonNull }?.let { chat.alias = it.asString }
            chat.version++
            chatJson(chat)
        }
        "check_alias" -> {
            val alias = params.get("alias").asString
            if (chats.values.any { it.alias == alias }) throw Failure(409, "alias taken")
            JsonObject()
        }
        // What members may do, set by an admin on the chat's current version (422 once it has changed).
        "update_chat_settings" -> {
            val chat = memberChat(params.get("chat_id").asString, caller)
            if (caller !in chat.admins) throw Failure(403, "only admins change the settings")
            if (params.get("version").asLong != chat.version) throw Failure(422, "the settings have changed")
            params.getAsJsonObject("member_rights").entrySet().filter { !it.value.isJsonNull }.forEach { chat.memberRights[it.key] = it.value.asBoolean }
            chat.version++
            JsonObject().apply {
                addProperty("chat_id", chat.id)
                addProperty("version", chat.version)
                add("member_rights", gson.toJsonTree(chat.memberRights))
            }
        }
        "get_starred_messages" -> {
            // The caller's starred messages of the chat, newest first, a page older than "before" (a timestamp).
            val chat = memberChat(params.get("chat_id").asString, caller)
            val before = params.get("before")?.takeIf { !it.isJsonNull }?.asLong ?: Long.MAX_VALUE
            val found = chat.messages.filter { "${chat.id}/${it.timestamp()}" in starred[caller].orEmpty() && it.timestamp() < before }
                .reversed().take(params.get("limit")?.asInt ?: Int.MAX_VALUE)
            JsonObject().apply { add("messages", array(found)) }
        }
        // A message of a chat, by its timestamp: its author or an admin deletes it; an admin, or a member where
        // the chat's rights let members pin, pins or unpins it; a member stars it for themselves or takes the star away.
        "delete_message", "pin_message", "unpin_message", "set_message_starred" -> {
            val chat = memberChat(params.get("chat_id").asString, caller)
            val timestamp = params.get("timestamp").asLong
            val message = chat.messages.firstOrNull { it.timestamp() == timestamp } ?: throw Failure(404, "no such message")
            val admin = caller in chat.admins
            when (method) {
                "delete_message" -> {
                    val author = message.getAsJsonObject("ServerMessageInfo").getAsJsonObject("From")?.get("Guid")?.asString
                    if (author != caller && !admin) throw Failure(403, "not the author")
                    chat.messages.remove(message)
                    if (chat.pinned == timestamp) chat.pin(null)
                }
                "pin_message", "unpin_message" -> {
                    if (!admin && chat.memberRights["pin_message"] != true) throw Failure(403, "members may not pin")
                    if (method == "pin_message") chat.pin(timestamp) else if (chat.pinned == timestamp) chat.pin(null)
                }
                else -> starred.getOrPut(caller) { LinkedHashSet() }.let { set ->
                    if (params.get("starred").asBoolean) set.add("${chat.id}/$timestamp") else set.remove("${chat.id}/$timestamp")
                }
            }
            chatJson(chat)
        }
        "get_url_preview" -> urlPreview(params.get("url").asString)
        "share_files" -> {
            // A copy of each file of the source chat, kept for the destination chat, in the order asked.
            memberChat(params.get("source_chat_id").asString, caller)
            val destination = memberChat(params.get("destination_chat_id").asString, caller).id
            val ids = params.strings("file_ids").map { id ->
                val bytes = files[id] ?: throw Failure(404, "no such file")
                "file/$destination/${files.size}/${id.substringAfterLast('/')}".also { files[it] = bytes }
            }
            JsonObject().apply { add("file_ids", array(ids.map { gson.toJsonTree(it) })) }
        }
        "get_media_messages" -> {
            // The chat's messages of the kinds asked for (all without), whose text or file name holds the query:
            // "prev" of them at or before the pivot timestamp and "next" after it, oldest first.
            val chat = memberChat(params.get("chat_id").asString, caller)
            val types = params.strings("types")
            val query = params.get("query")?.takeIf { !it.isJsonNull }?.asString
            val pivot = params.get("pivot_id").asLong
            val found = chat.messages.filter { message ->
                (types.isEmpty() || message.mediaType() in types) &&
                    (query == null || listOfNotNull(message.text(), message.fileName()).any { it.contains(query, ignoreCase = true) })
            }
            val before = found.filter { it.timestamp() <= pivot }
            val after = found.filter { it.timestamp() > pivot }
            val prev = params.get("prev")?.asInt ?: 0
            val next = params.get("next")?.asInt ?: 0
            JsonObject().apply {
                add("messages", array(before.takeLast(prev) + after.take(next)))
                add("info", JsonObject().apply {
                    addProperty("has_prev", before.size > prev)
                    addProperty("has_next", after.size > next)
                })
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

    /** The page's title and description, read from the page that the link gives (http or https only). */
    private fun urlPreview(url: String): JsonObject {
        val address = runCatching { java.net.URI(if ("://" in url) url else "http://$url").toURL() }.getOrNull()
            ?.takeIf { it.protocol == "http" || it.protocol == "https" } ?: throw Failure(400, "not a web link")
        val page = runCatching {
            (address.openConnection() as java.net.HttpURLConnection).run {
                connectTimeout = 5000
                readTimeout = 5000
                inputStream.use { String(it.readNBytes(PAGE_LIMIT)) }
            }
        }.getOrElse { throw Failure(404, "page not found") }
        fun meta(name: String) = Regex("<meta[^>]+(?:name|property)=\"$name\"[^>]*content=\"([^\"]*)\"", RegexOption.IGNORE_CASE)
            .find(page)?.groupValues?.get(1)
        val title = meta("og:title") ?: Regex("<title>([^<]*)</title>", RegexOption.IGNORE_CASE).find(page)?.groupValues?.get(1)
        return JsonObject().apply {
            addProperty("url", url)
            addProperty("title", title?.trim())
            addProperty("description", (meta("og:description") ?: meta("description"))?.trim())
        }
    }

    /**
     * What [caller] may do in the chat, as the server names it: a member reads, writes (unless the chat's rights keep
     * members from it), leaves and lists the members, and adds users or pins where the chat's rights let members;
     * an admin does all that and also removes users, changes roles and the chat; anyone else only joins.
     */
    private fun rights(chat: Chat, caller: String): List<String> = when (caller) {
        in chat.admins -> listOf("read", "write", "change", "change_role", "add_users", "remove_users", "leave", "list_members", "pin_message")
        in chat.members -> listOf("read", "leave", "list_members") + listOf("write", "add_users", "pin_message", "change").filter {
            if (it == "write") chat.memberRights[it] != false else chat.memberRights[it] == true
        }
        else -> listOf("join")
    }

    /**
     * Adds and removes users of a chat's set: adding takes the caller's right [addRight], removing others [removeRight]
     * (anyone may take themselves out); users the server does not know are refused.
     */
    private fun changeUsers(params: JsonObject, caller: String, addRight: String, removeRight: String, set: (Chat) -> MutableSet<String>): JsonObject {
        val chat = chats[params.get("chat_id").asString] ?: throw Failure(404, "no such chat")
        val change = params.getAsJsonObject("users") ?: JsonObject()
        val rights = rights(chat, caller)
        if (change.strings("add").isNotEmpty() && addRight !in rights) throw Failure(403, "may not add")
        if (change.strings("remove").any { it != caller } && removeRight !in rights) throw Failure(403, "may not remove")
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
            // A bucket never written is at version 0, with no value.
            (buckets["$caller/$name"] ?: Bucket(0, null)).let { bucket ->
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
        addProperty("description", chat.description)
        addProperty("version", chat.version)
        add("members", array(chat.members.map { gson.toJsonTree(it) }))
        add("admins", array(chat.admins.map { gson.toJsonTree(it) }))
        chat.responseTime?.let { addProperty("response_time", it) }
        chat.complainLinks?.let { links ->
            add("metadata", JsonObject().apply { add("complain_action", array(links.map { gson.toJsonTree(it) })) })
        }
    }

    /** The socket's methods: post_message (a message keeps the refs of the messages it quotes) and history (with the chat's pinned message once one was pinned or unpinned), for members of the chat (history of all their chats without one). */
    private fun socketCall(method: String, caller: String, params: JsonObject): JsonObject = when (method) {
        "post_message" -> {
            params.getAsJsonObject("ClientMessage")?.getAsJsonObject("Reaction")?.let { reaction ->
                return react(reaction, caller, params.getAsJsonObject("Meta")?.get("IdempotencyToken")?.asString)
            }
            val plain = params.getAsJsonObject("ClientMessage")?.getAsJsonObject("Plain") ?: throw Failure(400, "no message")
            val chat = memberChat(plain.get("ChatId").asString, caller)
            if (caller !in chat.admins && chat.memberRights["write"] == false) throw Failure(403, "members may not write")
            val payloadId = plain.get("PayloadId")?.asString
            // A message sent again with the same payload id is the one already posted.
            val posted = chat.messages.firstOrNull { payloadId != null && it.payloadId() == payloadId }
                ?: JsonObject().apply {
                    add("ClientMessage", JsonObject().apply { add("Plain", plain) })
                    add("ServerMessageInfo", JsonObject().apply {
                        addProperty("Timestamp", nextTimestamp())
                        add("From", JsonObject().apply { addProperty("Guid", caller) })
                    })
                }.also { chat.messages.add(it) }
            JsonObject().apply {
                addProperty("Status", 0)
                addProperty("Timestamp", posted.timestamp())
            }
        }
        "history" -> {
            // Without a chat: each chat of the caller, as the chat list asks.
            val asked = params.get("ChatId")?.asString?.let { listOf(memberChat(it, caller)) }
                ?: chats.values.filter { caller in it.members }
            val min = params.get("MinTimestamp")?.asLong ?: 0
            val max = params.get("MaxTimestamp")?.asLong?.takeIf { it > 0 } ?: Long.MAX_VALUE
            val limit = params.get("Limit")?.asInt?.takeIf { it > 0 } ?: Int.MAX_VALUE
            JsonObject().apply {
                addProperty("Status", 0)
                add("Chats", array(asked.map { chat ->
                    val found = chat.messages.filter { it.timestamp() in min until max }.takeLast(limit)
                    JsonObject().apply {
                        addProperty("ChatId", chat.id)
                        if (chat.pinAction > 0) add("PinnedMessageInfo", JsonObject().apply {
                            addProperty("PinnedMessageTs", chat.pinned ?: 0)
                            addProperty("LastActionTsMcs", chat.pinAction)
                        })
                        add("Messages", array(found.map { message ->
                            val reactions = reactionsJson(chat, message.timestamp(), caller)
                            JsonObject().apply { add("ServerMessage", message.deepCopy().apply { add("Reactions", reactions) }) }
                        }))
                    }
                }))
            }
        }
        else -> throw Failure(404, "no method $method")
    }

    /**
     * A member sets their one reaction to a message (replacing the one they had) or takes it back;
     * each change raises the message's reactions version, a change sent again with its token is applied once.
     */
    private fun react(reaction: JsonObject, caller: String, token: String?): JsonObject {
        val chat = memberChat(reaction.get("ChatId").asString, caller)
        val timestamp = reaction.get("Timestamp").asLong
        if (chat.messages.none { it.timestamp() == timestamp }) throw Failure(404, "no such message")
        val type = reaction.get("Type").asInt
        if (token == null || chat.reactionTokens.add(token)) {
            val given = chat.reactions.getOrPut(timestamp) { LinkedHashMap() }
            when (reaction.get("Action").asInt) {
                REACTION_SET -> given[caller] = type
                REACTION_TAKE_BACK -> if (given[caller] == type) given.remove(caller)
                else -> throw Failure(400, "no such reaction action")
            }
            chat.reactionVersions[timestamp] = (chat.reactionVersions[timestamp] ?: 0) + 1
        }
        return JsonObject().apply {
            addProperty("Status", 0)
            addProperty("Timestamp", timestamp)
            add("MessageInfo", JsonObject().apply { addProperty("Version", chat.reactionVersions[timestamp]) })
        }
    }

    /** A message's reactions as [caller] reads them: each type's count, the caller's own, and their version. */
    private fun reactionsJson(chat: Chat, timestamp: Long, caller: String) = JsonObject().apply {
        val given = chat.reactions[timestamp].orEmpty()
        addProperty("Version", chat.reactionVersions[timestamp] ?: 0)
        add("Reactions", array(given.values.groupingBy { it }.eachCount().toSortedMap().map { (type, count) ->
            JsonObject().apply { addProperty("Type", type); addProperty("Count", count) }
        }))
        addProperty("Chosen", given[caller] ?: 0)
    }

    /** A private chat's id: its two members' guids in order. */
    private fun privateChatId(caller: String, user: String) = listOf(caller, user).sorted().joinToString("_")

    private fun memberChat(chatId: String, caller: String): Chat {
        val chat = chats[chatId] ?: throw Failure(404, "no such chat")
        if (caller !in chat.members) throw Failure(403, "not a member")
        return chat
    }

    private fun JsonObject.timestamp() = getAsJsonObject("ServerMessageInfo").get("Timestamp").asLong

    private fun JsonObject.text() =
        getAsJsonObject("ClientMessage").getAsJsonObject("Plain").getAsJsonObject("Text")?.get("MessageText")?.asString

    /** A message's kind among the media kinds: an image, a file, or a text that holds a link. */
    private fun JsonObject.mediaType(): String? {
        val plain = getAsJsonObject("ClientMessage").getAsJsonObject("Plain")
        return when {
            plain.has("Image") -> "image"
            plain.has("File") -> "file"
            text()?.contains(LINK) == true -> "link"
            else -> null
        }
    }

    private fun JsonObject.fileName() = getAsJsonObject("ClientMessage").getAsJsonObject("Plain").let { plain ->
        (plain.getAsJsonObject("Image") ?: plain.getAsJsonObject("File"))?.get("Name")?.asString
    }

    private fun JsonObject.payloadId() = getAsJsonObject("ClientMessage").getAsJsonObject("Plain").get("PayloadId")?.asString

    /** One web socket: the upgrade, then text frames in, each answered by a text frame out. */
    private fun serveSocket(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val headers = generateSequence { input.readHttpLine().takeIf { it.isNotEmpty() } }
            .drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val key = headers["sec-websocket-key"] ?: return
        val caller = headers["authorization"]?.removePrefix("OAuth ") ?: ANONYMOUS
        val accept = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((key + WEB_SOCKET_GUID).toByteArray())
        )
        val output = socket.getOutputStream()
        output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
        while (true) {
            val first = input.read().takeIf { it >= 0 } ?: return
            val second = input.readUnsignedByte()
            var length = (second and 0x7f).toLong()
            if (length == 126L) length = input.readUnsignedShort().toLong()
            else if (length == 127L) length = input.readLong()
            val mask = ByteArray(4).also { if (second and 0x80 != 0) input.readFully(it) }
            val payload = ByteArray(length.toInt()).also(input::readFully)
            payload.indices.forEach { payload[it] = (payload[it].toInt() xor mask[it % 4].toInt()).toByte() }
            when (first and 0x0f) {
                OP_TEXT -> output.sendFrame(OP_TEXT, answerFrame(String(payload), caller).toByteArray())
                OP_PING -> output.sendFrame(OP_PONG, payload)
                OP_CLOSE -> return output.sendFrame(OP_CLOSE, payload)
            }
        }
    }

    private fun answerFrame(text: String, caller: String): String {
        val frame = gson.fromJson(text, JsonObject::class.java)
        val params = frame.getAsJsonObject("params") ?: JsonObject()
        val result = try {
            synchronized(this) { socketCall(frame.get("method").asString, caller, params) }
        } catch (failure: Failure) {
            JsonObject().apply { addProperty("Status", failure.code) }
        }
        return gson.toJson(JsonObject().apply {
            add("id", frame.get("id"))
            add("result", result)
        })
    }

    private fun DataInputStream.readHttpLine(): String {
        val line = StringBuilder()
        while (true) {
            val c = read()
            if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    private fun OutputStream.sendFrame(opcode: Int, payload: ByteArray) {
        write(0x80 or opcode)
        when {
            payload.size < 126 -> write(payload.size)
            payload.size < 65536 -> { write(126); write(payload.size shr 8); write(payload.size and 0xff) }
            else -> { write(127); (7 downTo 0).forEach { write((payload.size.toLong() shr (8 * it)).toInt() and 0xff) } }
        }
        write(payload)
        flush()
    }

    private fun array(items: List<com.google.gson.JsonElement>) = JsonArray().apply { items.forEach(::add) }

    private fun JsonObject.strings(name: String): List<String> =
        getAsJsonArray(name)?.map { it.asString }.orEmpty()

    private companion object {
        const val ANONYMOUS = "anonymous"
        /** The size of the disk that keeps uploaded files: 10 GB. */
        const val DISK_SIZE = 10L * 1024 * 1024 * 1024
        val LINK = Regex("(https?://|www\\.)\\S+")
        const val PAGE_LIMIT = 65536
        const val WEB_SOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
        const val REACTION_TAKE_BACK = 1
        const val REACTION_SET = 2
        const val OP_TEXT = 1
        const val OP_CLOSE = 8
        const val OP_PING = 9
        const val OP_PONG = 10
    }
}
