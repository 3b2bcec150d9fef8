package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.net.Error
import kotlinx.coroutines.channels.ProducerScope

/** Sends the chat's component once it is ready; a failed chat creation ends the flow. */
internal class ChatComponentCallbackProducer(private val producer: ProducerScope<ChatFlowSource>) : ChatScopeHolder.ChatCallback {
    override fun onReady(component: ChatFlowSource) {
        producer.trySend(component)
    }

    override fun onError(error: Error) {
        producer.close()
    }
}

/** Sends the chat's info when it is ready and each time it changes; a failed chat creation ends the flow. */
internal class ChatInfoCallbackProducer(private val producer: ProducerScope<ChatInfo>) : ChatScopeHolder.ChatRequestCallback {
    override fun onChatReady(info: ChatInfo, component: ChatFlowSource) {
        producer.trySend(info)
    }

    override fun onChatUpdated(info: ChatInfo) {
        producer.trySend(info)
    }

    override fun onError(error: Error) {
        producer.close()
    }
}
