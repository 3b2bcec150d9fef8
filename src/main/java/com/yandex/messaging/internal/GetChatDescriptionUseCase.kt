package com.yandex.messaging.internal

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The chat's description, empty when it has none. */
class GetChatDescriptionUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun observe(chatRequest: ChatRequest): Flow<String> = chatInfoUseCase(chatRequest).map { it.description.orEmpty() }
}
