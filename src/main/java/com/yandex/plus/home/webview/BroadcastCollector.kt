/*
 * Turns outgoing broadcast events into serialized incoming broadcast messages for one screen and
 * hands each result to a downstream string collector.
 */
package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.flow.FlowCollector

internal class BroadcastCollector(
    private val screenId: String,
    private val bridge: SubscribeOnWebViewMessageUseCase,
    private val collector: FlowCollector<String?>
) : FlowCollector<OutMessage.SendBroadcastEvent> {

    override suspend fun emit(value: OutMessage.SendBroadcastEvent) {
        // Only events whose data id matches this screen are serialized. Any other event still
        // emits null, so each upstream event yields exactly one downstream emission.
        if (screenId == value.data.id) {
            val message = bridge.messageSerializer.serialize(
                InMessage.BroadcastEvent(
                    trackId = value.trackId,
                    data = InMessage.BroadcastEvent.BroadcastData(
                        event = value.data.event,
                        params = value.data.params,
                    )
                )
            )
            collector.emit(message)
        } else {
            collector.emit(null)
        }
    }
}
