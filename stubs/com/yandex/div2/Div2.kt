// Stand-in for DivKit's div2 data classes (com.yandex.div2): a div, the data of a div view (its log id
// and states), a patch (divs that replace the divs with the given ids) and an action, each parsed from
// its JSON; a sight action.
package com.yandex.div2

import android.net.Uri
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div.json.expressions.Expression
import org.json.JSONArray
import org.json.JSONObject

/** A div of any type, kept as its JSON; id and type are read from it. */
class Div(val json: JSONObject) {
    val type: String get() = json.optString("type")
    val id: String? get() = json.optString("id").ifEmpty { null }
}

class DivData(val logId: String, val states: List<State>) {
    class State(val stateId: Long, val div: Div)

    companion object {
        @JvmStatic fun fromJson(env: ParsingEnvironment, json: JSONObject) = DivData(
            json.getString("log_id"),
            json.getJSONArray("states").objects().map { State(it.getLong("state_id"), Div(it.getJSONObject("div"))) },
        )
    }
}

class DivPatch(val changes: List<Change>, val mode: Mode) {
    class Change(val id: String, val items: List<Div>?)

    enum class Mode { TRANSACTIONAL, PARTIAL }

    companion object {
        @JvmStatic fun fromJson(env: ParsingEnvironment, json: JSONObject) = DivPatch(
            json.getJSONArray("changes").objects().map { change ->
                Change(change.getString("id"), change.optJSONArray("items")?.objects()?.map(::Div))
            },
            if (json.optString("mode") == "transactional") Mode.TRANSACTIONAL else Mode.PARTIAL,
        )
    }
}

class DivAction(val logId: String, val url: Expression<Uri>?, val payload: JSONObject?) {
    companion object {
        @JvmStatic fun fromJson(env: ParsingEnvironment, json: JSONObject) = DivAction(
            json.getString("log_id"),
            json.optString("url").ifEmpty { null }?.let { Expression.constant(Uri.parse(it)) },
            json.optJSONObject("payload"),
        )
    }
}

/** An action a div runs when it is seen or stops being seen. */
class DivSightAction(val logId: String, val url: Expression<Uri>?)

private fun JSONArray.objects() = (0 until length()).map(::getJSONObject)
