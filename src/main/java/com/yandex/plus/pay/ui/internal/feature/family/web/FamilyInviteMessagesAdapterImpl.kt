/*
 * Turns message strings from the family invite web page into FamilyInviteOutMessage objects with
 * Gson. A derived Gson instance, with FamilyInviteOutMessageDeserializer registered for that type,
 * does the parsing on the injected dispatcher, so the caller's thread does not run it.
 */
package com.yandex.plus.pay.ui.internal.feature.family.web

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import familyinvite.FamilyInviteMessagesAdapter
import familyinvite.FamilyInviteOutMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

internal class FamilyInviteMessagesAdapterImpl(
    gson: Gson,
    private val defaultDispatcher: CoroutineDispatcher
) : FamilyInviteMessagesAdapter {

    /**
     * The derived instance is built once, on the first parseMessage call, and reused after that;
     * it copies the settings of the injected Gson.
     */
    private val jsMessagesGson = lazy {
        gson.newBuilder()
            .registerTypeAdapter(
                FamilyInviteOutMessage::class.java,
                FamilyInviteOutMessageDeserializer()
            )
            .create()
    }

    override suspend fun parseMessage(message: String): FamilyInviteOutMessage {
        val type: Type = object : TypeToken<FamilyInviteOutMessage>() {}.getType()
        return withContext(defaultDispatcher) {
            jsMessagesGson.value.fromJson(message, type)
        }
    }
}
