package com.yandex.messaging.internal.chat.domain

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The chat's invite link, as the server gives it to those who may invite; null when it gives none. */
class GetChatLinkUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun getChatLink(chatRequest: ChatRequest): Flow<String?> = chatInfoUseCase.chatData(chatRequest).map { it.inviteLink }
}
