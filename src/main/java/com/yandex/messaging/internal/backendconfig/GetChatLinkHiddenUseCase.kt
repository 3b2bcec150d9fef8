package com.yandex.messaging.internal.backendconfig

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatLinkHiddenFlow
import com.yandex.messaging.internal.backendconfig.ChatBackendConfigUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Whether the server hides the chat's link from its members, by the chat's backend config. */
class GetChatLinkHiddenUseCase(private val chatBackendConfigUseCase: ChatBackendConfigUseCase) {
    fun getChatLinkHidden(chatRequest: ChatRequest): Flow<Boolean> =
        ChatLinkHiddenFlow(chatBackendConfigUseCase.execute(chatRequest)).map { it == true }
}
