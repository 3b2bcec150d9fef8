package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage

/** Reads a page's bridge messages and hands its broadcast events on to the other pages. */
class WebMessageHandler(private val receiver: WebViewMessageReceiver, private val messagesAdapter: MessagesAdapter) {
    fun parse(json: String): OutMessage = messagesAdapter.parseOutMessage(json)

    suspend fun broadcast(event: OutMessage.SendBroadcastEvent) = receiver.sendWebViewMessage(event)
}
