package com.yandex.messaging.internal.entities.transport

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.UserData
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

/**
 * One chat's part of a history answer, with what the server tells of the chat beside its messages:
 * the seen markers, the chat's and the user's state in it, the pinned message, the other user of a
 * private chat, and the timestamp before which the chat's history was cleared (0: never).
 */
class ChatHistoryResponse(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Messages") val messages: Array<HistoryMessage>? = null,
    @Json(name = "ChatInfo") val chatInfo: HistoryChatInfo? = null,
    @Json(name = "MyRole") val myRole: ChatRole? = null,
    @Json(name = "OwnerSeenMarker") val ownerSeenMarker: Long = 0,
    @Json(name = "OwnerLastSeenSequenceNumber") val ownerLastSeenSequenceNumber: Long = 0,
    @Json(name = "OtherSeenMarker") val otherSeenMarker: Long = 0,
    @Json(name = "ThreadParentMessage") val threadParentMessage: ServerMessage? = null,
    @Json(name = "LastEditTimestamp") val lastEditTimestamp: Long = 0,
    @Json(name = "PinnedMessageInfo") val pinnedMessageInfo: PinnedMessageInfo? = null,
    @Json(name = "ApprovedByMe") val approvedByMe: Boolean = false,
    @Json(name = "PartnerInfo") val partnerInfo: UserData? = null,
    @Json(name = "MinMessageTimestamp") val minMessageTimestamp: Long = 0,
)

/** What a history answer tells of the chat itself. */
class HistoryChatInfo(@Json(name = "ParticipantsCount") val participantsCount: Long? = null)

/** The user's role in a chat (a ChatRole value) and rights (a mask), at the roles' version. */
class ChatRole(
    @Json(name = "Version") val version: Long,
    @Json(name = "Role") val role: Int,
    @Json(name = "Rights") val rights: Int = 0,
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
