/*
 * Adapts a broadcast event flow into one serialized string or null per event, through
 * BroadcastCollector, each time the result is collected.
 */
package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.OutMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun Flow<OutMessage.SendBroadcastEvent>.mapMessageAndSendToReceiver(
    screenId: String,
    bridge: SubscribeOnWebViewMessageUseCase,
): Flow<String?> = flow {
    this@mapMessageAndSendToReceiver.collect(
        BroadcastCollector(screenId, bridge, this)
    )
}
