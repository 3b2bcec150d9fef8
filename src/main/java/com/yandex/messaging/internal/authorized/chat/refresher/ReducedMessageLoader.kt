/*
 * Fetches a trimmed history slice for a chat over the socket connection and turns it into
 * lightweight per-message records of chat id, timestamp, views and forwards. The request asks the
 * server to drop payloads and personal fields, and it caps the count with the limit provider's
 * current value, always starting from offset zero. Results from every returned chat are flattened
 * into one list, and only plain messages produce entries.
 */
package com.yandex.messaging.internal.authorized.chat.refresher

import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.entities.ReducedMessage
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.entities.transport.MessageDataFilter
import com.yandex.messaging.internal.net.socket.SocketConnection
import com.yandex.messaging.internal.suspend.extensions.executeReduced

import coroutines.DispatcherProvider

import kotlin.math.max

import kotlinx.coroutines.withContext

import com.yandex.messaging.internal.entities.TimestampRange

import timeline.LimitProvider
import timeline.TimelineContext

internal class ReducedMessageLoader(
    private val timelineContext: TimelineContext,
    private val socketConnection: SocketConnection,
    private val dispatchers: DispatcherProvider,
    private val limitProvider: LimitProvider
) {
    suspend fun loadMessages(
        range: TimestampRange,
        chatId: String?
    ): List<ReducedMessage> {
        val request = HistoryRequest().apply {
            // A null chatId falls back to the timeline's own chat.
            this.chatId = chatId ?: timelineContext.chat.chatId
            maxTimestamp = range.end + 1 // maxTimestamp is not inclusive
            // Together with the line above, the range is inclusive at both ends: range 100..200
            // sends min 100 and max 201.
            minTimestamp = range.start
            limit = limitProvider.limit
            offset = 0L
            dropPersonalFields = true
            messageDataFilter = MessageDataFilter().apply {
                dropPayload = true
            }
        }
        // The request runs inside the handler dispatcher, and the same dispatcher is also handed
        // to executeReduced.
        val response = withContext(dispatchers.handlerDispatcher) {
            request.executeReduced(socketConnection, dispatchers.handlerDispatcher)
        }
        return response.chats.orEmpty().toList().map { chat ->
            chat.messages.orEmpty().mapNotNull { message ->
                val clientMessage = message.serverMessage.clientMessage
                // Messages without a plain body map to null and are dropped by mapNotNull.
                clientMessage.plain?.let { plainMessage ->
                    val messageInfo = message.serverMessage.serverMessageInfo
                    val isChannel = ChatNamespaces.isChannel(plainMessage.chatId)
                    // Channel messages report at least one view, so 0 views becomes 1; messages
                    // outside channels get zero views and zero forwards whatever the server sends.
                    ReducedMessage(
                        plainMessage.chatId,
                        messageInfo.timestamp,
                        if (isChannel) max(1L, messageInfo.views) else 0L,
                        if (isChannel) messageInfo.forwardCount else 0L
                    )
                }
            }
        }.flatten()
    }
}
