// Loads the plus backend stand-in (PlusServer) from its data file of plain JSON beside it, data.json, through its set
// calls: the user's Plus state ("subscription", points by currency in "balances") and the badge of each place in
// "badges" (place, and its text and link when it has them). The program's start (ProgramStart) loads it for the
// sign-in data's user.
package plusserver

import com.google.gson.JsonParser
import java.io.File

fun PlusServer.loadData(uid: Long, file: File = File("stubs/plus-server/data.json")): PlusServer = apply {
    val data = JsonParser.parseString(file.readText()).asJsonObject
    setPlusState(uid, data.get("subscription").asString, data.getAsJsonObject("balances").entrySet().associate { it.key to it.value.asDouble })
    data.getAsJsonArray("badges").map { it.asJsonObject }.forEach { badge ->
        fun text(name: String) = badge.get(name)?.takeUnless { it.isJsonNull }?.asString
        setBadge(badge.get("place").asString, text("text"), text("link"))
    }
}
