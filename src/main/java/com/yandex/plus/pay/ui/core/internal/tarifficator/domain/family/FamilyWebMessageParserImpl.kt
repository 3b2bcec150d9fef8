/*
 * Converts JSON strings posted by the family web page into FamilyWebMessage values, using a lazily
 * built Gson copy with the nested Deserializer registered for FamilyWebMessage. The deserializer
 * switches on the top-level "type" string. For the variants that carry data, it reads fields from
 * an optional "payload" object. Unrecognised types become Unknown, and so do SEND_METRICS and
 * OPEN_NATIVE_SHARING when they arrive without a payload object.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class FamilyWebMessageParserImpl(gson: Gson) : FamilyWebMessageParser {

    /**
     * Created once, on first use, from the injected Gson; newBuilder leaves the injected instance
     * without this deserializer.
     */
    private val jsMessagesGson: Lazy<Gson> = lazy {
        gson.newBuilder().registerTypeAdapter(FamilyWebMessage::class.java, Deserializer()).create()
    }

    override fun parse(webMessage: String): FamilyWebMessage {
        return jsMessagesGson.value.fromJson(
            webMessage,
            object : TypeToken<FamilyWebMessage>() {}.type,
        )
    }

    class Deserializer : JsonDeserializer<FamilyWebMessage> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?,
        ): FamilyWebMessage {
            val obj = json?.asJsonObject ?: return FamilyWebMessage.Unknown
            // A safe cast, so a missing payload, or one that is not a JSON object, becomes null
            // instead of throwing; the branches that need it check for null.
            val payload = obj.get("payload") as? JsonObject
            val type = obj.getAsJsonPrimitive("type").asString

            return when (type) {
                "READY" -> FamilyWebMessage.Ready

                "SEND_METRICS" -> {
                    if (payload == null) {
                        FamilyWebMessage.Unknown
                    } else {
                        val eventName = payload.getAsJsonPrimitive("EventName")?.asString
                        val eventValue = payload.getAsJsonPrimitive("EventValue")?.asString
                        // Both values must be present and non-empty. For example, a payload of
                        // {"EventName":"open","EventValue":""} yields Unknown, while
                        // {"EventName":"open","EventValue":"1"} yields SendMetrics("open", "1").
                        if (eventName.isNullOrEmpty() || eventValue.isNullOrEmpty()) {
                            FamilyWebMessage.Unknown
                        } else {
                            FamilyWebMessage.SendMetrics(eventName, eventValue)
                        }
                    }
                }

                "READY_FOR_MESSAGES" -> FamilyWebMessage.ReadyForMessages

                "OPEN_NATIVE_SHARING" -> {
                    if (payload == null) {
                        FamilyWebMessage.Unknown
                    } else {
                        // Only title is read with a safe call and may be null; text and mimeType
                        // are read directly from the payload.
                        FamilyWebMessage.OpenNativeSharing(
                            title = payload.getAsJsonPrimitive("title")?.asString,
                            text = payload.getAsJsonPrimitive("text").asString,
                            mimeType = payload.getAsJsonPrimitive("mimeType").asString,
                        )
                    }
                }

                else -> FamilyWebMessage.Unknown
            }
        }
    }
}
