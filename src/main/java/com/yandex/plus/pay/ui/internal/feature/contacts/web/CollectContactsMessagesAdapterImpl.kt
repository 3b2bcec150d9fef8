/*
 * Turns raw JS strings into CollectContactsOutMessage values. It uses a copy of the injected Gson
 * with the custom deserializer registered for that type. The copy is built lazily on the first
 * parse and reused afterwards, and parsing runs on the given dispatcher.
 */
package com.yandex.plus.pay.ui.internal.feature.contacts.web

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsMessagesAdapter
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsOutMessage

internal class CollectContactsMessagesAdapterImpl(
    gson: Gson,
    private val defaultDispatcher: CoroutineDispatcher,
) : CollectContactsMessagesAdapter {

    /**
     * newBuilder starts from the injected instance's settings and leaves that instance itself
     * unmodified.
     */
    private val jsMessagesGson = lazy {
        gson.newBuilder()
            .registerTypeAdapter(
                CollectContactsOutMessage::class.java,
                CollectContactsOutMessageDeserializer(),
            )
            .create()
    }

    /**
     * Gson and deserializer exceptions propagate to the caller instead of being caught here.
     */
    override suspend fun parseMessage(message: String): CollectContactsOutMessage = withContext(defaultDispatcher) {
        jsMessagesGson.value.fromJson(message, object : TypeToken<CollectContactsOutMessage>() {}.type)
    }
}
