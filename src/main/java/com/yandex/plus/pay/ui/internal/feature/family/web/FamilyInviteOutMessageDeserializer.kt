package com.yandex.plus.pay.ui.internal.feature.family.web

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import familyinvite.FamilyInviteOutMessage
import java.lang.reflect.Type

/**
 * Reads a family invite page message by its "type", in the family page's protocol that FamilyWebMessageParserImpl
 * reads (READY, SEND_METRICS with EventName/EventValue); any other message counts as the page's error.
 */
internal class FamilyInviteOutMessageDeserializer : JsonDeserializer<FamilyInviteOutMessage> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FamilyInviteOutMessage {
        val root = json?.asJsonObject ?: return FamilyInviteOutMessage.Error
        val payload = root.get("payload") as? JsonObject
        return when (root.get("type")?.asString) {
            "READY" -> FamilyInviteOutMessage.Ready
            "SEND_METRICS" -> payload?.get("EventName")?.asString
                ?.let { FamilyInviteOutMessage.Analytics(it, payload.get("EventValue")?.asString) }
                ?: FamilyInviteOutMessage.Error
            else -> FamilyInviteOutMessage.Error
        }
    }
}
