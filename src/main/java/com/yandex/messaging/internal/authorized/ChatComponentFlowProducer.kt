package com.yandex.messaging.internal.authorized

import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Requests the chat through [scopeHolder] and closes the request when the producer is closed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun ProducerScope<ChatFlowSource>.produceChatComponent(
    scopeHolder: ChatScopeHolder,
    request: ChatRequest
) {
    // For a chat that is already stored, the callback can fire inside this call, before awaitClose
    // is reached.
    val disposable = scopeHolder.requestChat(
        request,
        ChatComponentCallbackProducer(this)
    )

    // Suspends until the channel is closed or the collector cancels, then closes the chat request.
    awaitClose(ChatComponentDisposeAction(disposable))
}
