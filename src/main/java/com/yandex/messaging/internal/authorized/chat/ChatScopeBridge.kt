package com.yandex.messaging.internal.authorized.chat

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.entities.Metadata
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/** Hands out the sources of a chat's data: for now its metadata, as the server's chat info carries it. */
class ChatScopeBridge(private val chatInfoUseCase: ChatInfoUseCase) {

    fun observeChatFlowSource(chatRequest: ChatRequest): Flow<ChatFlowSource> = flowOf(ChatFlowSource(chatRequest))

    inner class ChatFlowSource(private val chatRequest: ChatRequest) {
        fun chatMetadataController() = ChatMetadataController(chatRequest)
    }

    inner class ChatMetadataController(private val chatRequest: ChatRequest) {
        fun chatFlow(): Flow<Metadata?> = chatInfoUseCase.chatData(chatRequest).map { it.metadata }
    }
}
