/*
 * Wraps a chat's id, or a thread's id with its parent; parse always gives a plain id.
 */
package com.yandex.messaging.internal.entities

sealed class ChatId(val id: String) {
    class PlainId(id: String) : ChatId(id)

    class ThreadId(id: String, val parent: ChatId) : ChatId(id)

    companion object {
        fun parse(id: String): ChatId = PlainId(id)
    }
}
