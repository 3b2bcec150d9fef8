package com.yandex.messaging.chat.activation

/** The server did not make the chat; [dropMessage]: the message waiting for it can never go. */
class ChatActivationException(private val dropMessage: Boolean, message: String? = null) : Exception(message) {
    fun shouldDropMessage() = dropMessage
}
