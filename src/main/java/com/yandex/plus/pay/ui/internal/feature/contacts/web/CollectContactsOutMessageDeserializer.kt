/*
 * Maps a JSON object to one message variant by its "type" string. For ERROR it reads
 * data.error.code, and for STATE it picks a variant by data.status. Unrecognised type or status
 * values yield Unknown, as does a null element.
 */
package com.yandex.plus.pay.ui.internal.feature.contacts.web

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsOutMessage
import java.lang.reflect.Type

internal class CollectContactsOutMessageDeserializer : JsonDeserializer<CollectContactsOutMessage> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?,
    ): CollectContactsOutMessage {
        // A non-object element, such as an array or a bare string, makes asJsonObject throw. Only
        // null becomes Unknown.
        val root = json?.asJsonObject ?: return CollectContactsOutMessage.Unknown
        // If "type" is absent, root["type"] is null and this line throws instead of returning
        // Unknown.
        val type = root["type"].asString
        return when (type) {
            "SUCCESS" -> CollectContactsOutMessage.Success
            "NEED_AUTH" -> CollectContactsOutMessage.NeedAuth
            "ERROR" -> CollectContactsOutMessage.Error(
                code = root.getAsJsonObject("data")
                    .getAsJsonObject("error")
                    .get("code")
                    .asString,
            )
            "STATE" -> {
                // For example, {"type":"STATE","data":{"status":"loaded"}} gives Loaded, and a
                // status of "ready" gives Unknown.
                when (root.getAsJsonObject("data").get("status").asString) {
                    "init-started" -> CollectContactsOutMessage.InitStarted
                    "loaded" -> CollectContactsOutMessage.Loaded
                    else -> CollectContactsOutMessage.Unknown
                }
            }
            else -> CollectContactsOutMessage.Unknown
        }
    }
}
