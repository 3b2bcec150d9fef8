package com.yandex.messaging.chat.activation

/** Makes a chat that the server does not have yet, such as a new private chat, before its first message goes. */
class ChatActivationProcessor(private val activation: suspend () -> Unit) {
    /** Throws [ChatActivationException] when the server does not make the chat. */
    suspend fun activate() = activation()
}
