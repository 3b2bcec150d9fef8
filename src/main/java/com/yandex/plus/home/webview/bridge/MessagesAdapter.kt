package com.yandex.plus.home.webview.bridge

/** Turns the page's JSON into messages and messages to the page into JSON. */
public interface MessagesAdapter {
    public fun parseOutMessage(jsonMessage: String): OutMessage
    public fun serializeInMessage(inMessage: InMessage): String
}
