package json

import com.yandex.passport.sloth.command.CommandResult
import org.json.JSONObject

/** A command result whose answer holds [pairs]. */
fun jsonResultOf(vararg pairs: Pair<String, Any?>): CommandResult = object : CommandResult {
    override fun toJson(): JSONObject = JSONObject().apply { pairs.forEach { put(it.first, it.second) } }
}
