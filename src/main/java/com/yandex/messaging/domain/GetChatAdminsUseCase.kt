package com.yandex.messaging.domain

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The guids of the chat's admins, as the server's chat info names them. */
class GetChatAdminsUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun getChatAdmins(chatRequest: ChatRequest): Flow<Set<String>> =
        chatInfoUseCase.chatData(chatRequest).map { it.admins.orEmpty().toSet() }
}
