package com.yandex.plus.home.webview

import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.MessagesAdapter
import com.yandex.plus.home.webview.bridge.OutMessage

/** Reads a page's bridge messages, writes the messages for it and hands its broadcast events on to the other pages. */
class WebMessageHandler(private val receiver: WebViewMessageReceiver, private val messagesAdapter: MessagesAdapter) {
    fun parse(json: String): OutMessage = messagesAdapter.parseOutMessage(json)

    fun serialize(message: InMessage): String = messagesAdapter.serializeInMessage(message)

    suspend fun broadcast(event: OutMessage.SendBroadcastEvent) = receiver.sendWebViewMessage(event)
}
