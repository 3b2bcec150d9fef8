/*
 * Turns JSON strings sent from the contacts web page into ContactsWebMessage values. parse hands
 * the string to a Gson copy that has the nested Deserializer registered for ContactsWebMessage.
 * That deserializer switches on the top-level "type" string, and for STATE and ERROR it also reads
 * a nested value under "data". Types and statuses it does not recognise come back as Unknown
 * rather than as a new variant.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.contacts

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kx0.ContactsRepository
import kx0.ContactsWebMessage

internal class ContactsWebMessageParserImpl(gson: Gson) : ContactsRepository {

    /**
     * Built on the first parse call from the injected Gson; newBuilder works on a copy, so the
     * injected instance does not gain this deserializer.
     */
    private val jsMessagesGson: Lazy<Gson> = lazy {
        gson.newBuilder().registerTypeAdapter(ContactsWebMessage::class.java, Deserializer()).create()
    }

    override fun parse(webMessage: String): ContactsWebMessage = jsMessagesGson.value.fromJson(
        webMessage,
        object : TypeToken<ContactsWebMessage>() {}.type
    )

    class Deserializer : JsonDeserializer<ContactsWebMessage> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): ContactsWebMessage {
            // A null element maps to Unknown instead of being dereferenced.
            val obj = json?.asJsonObject ?: return ContactsWebMessage.Unknown
            val type = obj.getAsJsonPrimitive("type").asString
            return when (type) {
                "STATE" -> {
                    // For example {"type":"STATE","data":{"status":"loaded"}} gives Loaded, while
                    // any status other than "init-started" or "loaded" gives Unknown.
                    val status = obj.getAsJsonObject("data").getAsJsonPrimitive("status").asString
                    when (status) {
                        "init-started" -> ContactsWebMessage.InitStarted
                        "loaded" -> ContactsWebMessage.Loaded
                        else -> ContactsWebMessage.Unknown
                    }
                }
                "ERROR" -> {
                    // The code is taken as a string from data.error.code, so
                    // {"type":"ERROR","data":{"error":{"code":"X"}}} becomes Error("X").
                    val code = obj
                        .getAsJsonObject("data")
                        .getAsJsonObject("error")
                        .getAsJsonPrimitive("code")
                        .asString
                    ContactsWebMessage.Error(code)
                }
                "NEED_AUTH" -> ContactsWebMessage.NeedAuth
                "SUCCESS" -> ContactsWebMessage.Success
                else -> ContactsWebMessage.Unknown
            }
        }
    }
}
