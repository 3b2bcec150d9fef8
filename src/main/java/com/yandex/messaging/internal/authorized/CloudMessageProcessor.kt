package com.yandex.messaging.internal.authorized

import com.yandex.messaging.CloudMessage
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/** Hands the user's pushes to what shows the user's chats, which then reads the news from the server. */
class CloudMessageProcessor {
    private val listeners = CopyOnWriteArrayList<(Map<String, String>) -> Unit>()

    fun process(message: CloudMessage) = listeners.forEach { it(message.data) }

    fun subscribe(listener: (Map<String, String>) -> Unit): Closeable {
        listeners.add(listener)
        return Closeable { listeners.remove(listener) }
    }
}
