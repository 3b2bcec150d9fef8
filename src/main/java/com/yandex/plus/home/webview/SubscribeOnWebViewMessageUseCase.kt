package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.InMessage
import kotlinx.coroutines.flow.Flow

/** A page's subscription to the broadcast events that other pages send: those for its screen come as its messages. */
internal class SubscribeOnWebViewMessageUseCase(val messageSerializer: MessageSerializer) {

    fun interface MessageSerializer {
        fun serialize(message: InMessage): String
    }

    /** The events of [receiver] as messages for the page of [screenId]; null for each event sent to another screen. */
    operator fun invoke(receiver: WebViewMessageReceiver, screenId: String): Flow<String?> =
        receiver.events.mapMessageAndSendToReceiver(screenId, this)
}
