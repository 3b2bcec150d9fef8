package com.yandex.messaging.internal.entities.transport

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.message.ServerMessage

/** Asks for the newest `limit` messages of a chat with timestamps in [minTimestamp, maxTimestamp); 0 leaves a bound open. */
class HistoryRequest {
    @JvmField @Json(name = "ChatId") var chatId: String? = null
    @JvmField @Json(name = "MinTimestamp") var minTimestamp: Long = 0
    @JvmField @Json(name = "MaxTimestamp") var maxTimestamp: Long = 0
    @JvmField @Json(name = "Limit") var limit: Long = 0
    @JvmField @Json(name = "Offset") var offset: Long = 0
    @JvmField @Json(name = "DropPersonalFields") var dropPersonalFields: Boolean = false
    @JvmField @Json(name = "MessageDataFilter") var messageDataFilter: MessageDataFilter? = null
    @JvmField @Json(name = "CommonFields") var commonFields: CommonRequestFields? = null
}

/** Parts of the messages that a history answer may leave out. */
class MessageDataFilter {
    @JvmField @Json(name = "DropPayload") var dropPayload: Boolean = false
}

/** A history answer: the messages of each chat asked for. */
class HistoryResponse(
    @Json(name = "Chats") val chats: Array<ChatHistoryResponse>? = null,
    @Json(name = "Status") val status: Int = 0,
)

/** One chat's part of a history answer. */
class ChatHistoryResponse(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Messages") val messages: Array<HistoryMessage>? = null,
)

/** One message of a history answer. */
class HistoryMessage(@Json(name = "ServerMessage") val serverMessage: ServerMessage)

/** One chat's part of a reduced history answer. */
class ReducedChatHistoryResponse(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Messages") val messages: Array<HistoryMessage>? = null,
)

/** One chat's part of a history answer that carries only the messages' timestamps. */
class OnlyTimestampsChatHistoryResponse(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Timestamps") val timestamps: LongArray? = null,
)
