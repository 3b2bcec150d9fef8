/*
 * Gets a chat id on the chat dispatcher, taken straight from the request when it names an existing
 * chat, or otherwise from the chat scope the bridge returns for it.
 */
package com.yandex.messaging.chat

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import coroutines.DispatcherProvider

class GetChatIdUseCase(
    private val chatScopeBridge: ChatScopeBridge,
    dispatchers: DispatcherProvider
) : SuspendUseCase<ChatRequest, String?>(dispatchers.chatDispatcher) {

    override suspend fun run(param: ChatRequest): String? = if (param is ExistingChatRequest) {
        param.chatId()
    } else {
        chatScopeBridge.getChatScope(param).chat.chatId
    }
}
