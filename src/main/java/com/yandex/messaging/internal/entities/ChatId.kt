package com.yandex.messaging.internal.entities

/** A chat's id as the server writes it: a thread's id is its parent chat's id and the parent message's timestamp, split by '/'. */
sealed class ChatId(val id: String) {
    class PlainId(id: String) : ChatId(id)

    class ThreadId(id: String, val parent: ChatId) : ChatId(id)

    companion object {
        fun parse(id: String): ChatId {
            val slash = id.lastIndexOf('/')
            return if (slash > 0 && id.substring(slash + 1).toLongOrNull() != null) {
                ThreadId(id, parse(id.substring(0, slash)))
            } else {
                PlainId(id)
            }
        }
    }
}
