package com.yandex.messaging.internal.backendconfig

import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The server's settings for one chat. The server here sends no backend config, so every chat has
 * the defaults: its participants count shown.
 */
class ChatBackendConfigUseCase {
    class ChatBackendConfig(val isParticipantsCountHidden: Boolean = false, val linkHidden: Boolean? = null)

    fun execute(chatRequest: ChatRequest): Flow<ChatBackendConfig> = flowOf(ChatBackendConfig())
}
