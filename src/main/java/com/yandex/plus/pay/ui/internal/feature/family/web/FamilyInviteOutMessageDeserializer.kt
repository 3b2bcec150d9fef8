package com.yandex.plus.pay.ui.internal.feature.family.web

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import familyinvite.FamilyInviteOutMessage
import java.lang.reflect.Type

/** Reads a family invite page message by its "type"; one the screen does not know counts as the page's error. */
internal class FamilyInviteOutMessageDeserializer : JsonDeserializer<FamilyInviteOutMessage> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FamilyInviteOutMessage {
        val root = json?.asJsonObject ?: return FamilyInviteOutMessage.Error
        val data = root.getAsJsonObject("data")
        return when (root["type"]?.asString) {
            "READY" -> FamilyInviteOutMessage.Ready
            "CLOSE" -> FamilyInviteOutMessage.Close
            "SEND_METRICS_EVENT" -> FamilyInviteOutMessage.Analytics(data["event"].asString, data["params"]?.toString())
            "OPEN_URL" -> {
                val url = data["url"].asString
                val uri = java.net.URI(url)
                FamilyInviteOutMessage.Effect(uri.scheme, uri.host, url)
            }
            else -> FamilyInviteOutMessage.Error
        }
    }
}
