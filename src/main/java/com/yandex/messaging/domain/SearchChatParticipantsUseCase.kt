package com.yandex.messaging.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.entities.BusinessItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The chat's participants whose names match a query, as the server finds them. */
class SearchChatParticipantsUseCase(val chatScopeBridge: ChatScopeBridge) {
    class Params(val chatRequest: ChatRequest, val query: String)

    suspend fun search(chatRequest: ChatRequest, query: String): List<BusinessItem> =
        withContext(Dispatchers.IO) { searchChatParticipants(Params(chatRequest, query)) }
}
