// Loads the messenger server stand-in (MessengerServer) from its data file of plain JSON beside it, data.json, for one
// user: the user's "name", the other "users" (id, name), and the group "chats" (id, name, the other members) that the
// user is a member of, with the "messages" that their members post (from, text). The program's start (ProgramStart)
// loads it for the sign-in data's user, whose messenger id is their uid.
package messengerserver

import com.google.gson.JsonParser
import java.io.File

fun MessengerServer.loadData(uid: Long, file: File = File("stubs/messenger-server/data.json")): MessengerServer = apply {
    val data = JsonParser.parseString(file.readText()).asJsonObject
    addUser(uid.toString(), data.get("name").asString)
    data.getAsJsonArray("users").map { it.asJsonObject }.forEach { addUser(it.get("id").asString, it.get("name").asString) }
    data.getAsJsonArray("chats").map { it.asJsonObject }.forEach { chat ->
        val id = chat.get("id").asString
        addGroupChat(id, chat.get("name").asString, uid.toString(), *chat.getAsJsonArray("members").map { it.asString }.toTypedArray())
        chat.getAsJsonArray("messages").map { it.asJsonObject }.forEach { postMessage(id, it.get("from").asString, it.get("text").asString) }
    }
}
