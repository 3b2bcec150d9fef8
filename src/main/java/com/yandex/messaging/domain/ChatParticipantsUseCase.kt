package com.yandex.messaging.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.ChatParticipantsReducedParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A page of the chat's participants from the server; the users it names are kept in the cache on the way. */
class ChatParticipantsUseCase(private val scopeBridge: ChatScopeBridge) {
    suspend operator fun invoke(chatRequest: ChatRequest, params: ChatParticipantsReducedParams): List<BusinessItem> =
        withContext(Dispatchers.IO) { loadChatParticipants(scopeBridge, chatRequest, params) }
}
