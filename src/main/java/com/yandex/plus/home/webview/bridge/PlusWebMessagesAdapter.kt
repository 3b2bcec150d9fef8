/*
 * Converts JSON strings from the web page into OutMessage objects and InMessage objects back into
 * JSON. It uses a copy of the injected Gson that has the two custom adapters registered.
 */
package com.yandex.plus.home.webview.bridge

import com.google.gson.Gson

internal class PlusWebMessagesAdapter(gson: Gson) : MessagesAdapter {

    private val jsMessagesGson: Lazy<Gson>

    init {
        val outMessageDeserializer = PlusOutMessageDeserializer(gson)
        val inMessageSerializer = PlusInMessageSerializer(gson)
        // Built lazily, so the adapter set is created on the first parse or serialize call and
        // reused afterwards.
        jsMessagesGson = lazy {
            gson.newBuilder()
                .registerTypeAdapter(OutMessage::class.java, outMessageDeserializer)
                .registerTypeAdapter(InMessage::class.java, inMessageSerializer)
                .create()
        }
    }

    override fun parseOutMessage(jsonMessage: String): OutMessage =
        jsMessagesGson.value.fromJson(jsonMessage, OutMessage::class.java)

    override fun serializeInMessage(inMessage: InMessage): String =
        jsMessagesGson.value.toJson(inMessage, InMessage::class.java)
}
