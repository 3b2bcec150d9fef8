/*
 * Publishes broadcast events to subscribers of events, emitting on the given dispatcher.
 */
package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

public class WebViewMessageReceiver(
    private val dispatcher: CoroutineDispatcher,
) {
    /**
     * It has no replay and no extra buffer. Emit suspends until current subscribers take the
     * value, and values sent with no subscribers are lost.
     */
    public val events: MutableSharedFlow<OutMessage.SendBroadcastEvent> = MutableSharedFlow()

    public suspend fun sendWebViewMessage(
        outMessage: OutMessage.SendBroadcastEvent,
    ) {
        withContext(dispatcher) {
            events.emit(outMessage)
        }
    }
}
