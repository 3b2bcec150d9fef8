package com.yandex.messaging.ui.chatinfo.editchat

import chatinfo.ChatInfoUseCase
import chatrights.ChatRights
import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The user's rights in the chat, as the chat's info tells them. */
class GetChatRightsUseCase(private val chatInfoUseCase: ChatInfoUseCase) {
    fun getChatRights(chatRequest: ChatRequest): Flow<ChatRights> = chatInfoUseCase(chatRequest).map { ChatRights(it.rights) }
}
