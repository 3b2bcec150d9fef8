package com.yandex.messaging.paging.chat

import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.message.ServerMessage
import com.yandex.messaging.internal.net.getMediaMessages
import com.yandex.messaging.internal.net.SuccessResponse
import java.io.Closeable
import kotlinx.coroutines.runBlocking

/** A chat's messages of the kinds [types], as the server keeps them, read a page at a time for the signed-in user. */
class MessagesStorage(private val users: UserComponentHolder, private val types: Array<RequestMessageType>) {

    /**
     * The [count] messages (at most the largest of [pageSizes]) of the chat [chatId] from [from] on, away from
     * [aroundTimestamp]: older ones where [from] is before it, newer ones otherwise; newest first when [reversed].
     * Read on the caller's thread, which waits for the server; a read that the server refuses gives none.
     */
    fun queryMessages(chatId: String, aroundTimestamp: Long, from: Long, count: Int, pageSizes: IntArray, reversed: Boolean): Range {
        val size = minOf(count, pageSizes.max())
        val params = if (from < aroundTimestamp) GetMediaMessagesParams(chatId, from, size, 0, types, null)
        else GetMediaMessagesParams(chatId, from - 1, 0, size, types, null)
        val messages = runBlocking {
            (users.awaitUserComponent().authorizedApiCalls().getMediaMessages(params) as? SuccessResponse)?.response?.messages.orEmpty().toList()
        }
        return Range(if (reversed) messages.reversed() else messages)
    }

    /** The messages read, each in turn at the position moved to, as a cursor gives its rows. */
    class Range(private val messages: List<ServerMessage>) : Closeable {
        private var position = -1

        val count: Int get() = messages.size

        fun moveToPosition(position: Int) {
            this.position = position
        }

        /** The message's image, or null where it carries none. */
        fun messageData(): MessageData? = messages[position].clientMessage.plain?.image?.let { image ->
            ImageMessageData(animated = image.animated, width = image.width, height = image.height, size = image.size, fileName = image.name)
                .apply { fileId = image.fileId }
        }

        fun localRef() = LocalMessageRef(messages[position].serverMessageInfo.timestamp, null)

        override fun close() = Unit
    }
}
