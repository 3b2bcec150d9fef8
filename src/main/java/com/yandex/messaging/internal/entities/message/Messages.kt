package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.MessageReactions

/** A message as its author's client sends it. */
class ClientMessage(@Json(name = "Plain") val plain: PlainMessage? = null) {
    /** A change of the sender's reaction to a message, sent in place of a message. */
    @Json(name = "Reaction") var reaction: Reaction? = null
}

/** Sets ([action] 2) or takes back ([action] 1) the sender's reaction [type] to the message at [timestamp]; a sender keeps one reaction a message. */
class Reaction {
    @Json(name = "ChatId") var chatId: String? = null
    @Json(name = "Timestamp") var timestamp: Long = 0
    @Json(name = "Type") var type: Int = 0
    @Json(name = "Action") var action: Int = 0
}

/** How many members gave a message the reaction [type]. */
class ReactionInfo {
    @Json(name = "Type") var type: Int = 0
    @Json(name = "Count") var count: Int = 0
}

/** An ordinary message of a chat: its text, image or file, the id its author's client gave it, and the messages it quotes. */
class PlainMessage(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Text") val text: Text? = null,
    @Json(name = "PayloadId") val payloadId: String? = null,
    @Json(name = "ForwardedMessageRefs") val forwardedMessageRefs: Array<MessageRef>? = null,
    @Json(name = "Image") val image: FileInfo? = null,
    @Json(name = "File") val file: FileInfo? = null,
) {
    class Text(@Json(name = "MessageText") val messageText: String)

    /** A file the server keeps, by its id; an image's has its size in pixels. */
    class FileInfo(
        @Json(name = "FileId") val fileId: String,
        @Json(name = "Name") val name: String?,
        @Json(name = "Size") val size: Long,
        @Json(name = "Width") val width: Int? = null,
        @Json(name = "Height") val height: Int? = null,
    )
}

/** A message as the server keeps it: what the client sent and what the server added. */
class ServerMessage(
    @Json(name = "ClientMessage") val clientMessage: ClientMessage,
    @Json(name = "ServerMessageInfo") val serverMessageInfo: ServerMessageInfo,
    @Json(name = "Reactions") val reactions: MessageReactions? = null,
)

/** Where the server put a message: its timestamp in the chat, its author and its counters. */
class ServerMessageInfo(
    @Json(name = "Timestamp") val timestamp: Long,
    @Json(name = "From") val from: ReducedUserInfo? = null,
    @Json(name = "Views") val views: Long = 0,
    @Json(name = "ForwardCount") val forwardCount: Long = 0,
)

/** The author of a message. */
class ReducedUserInfo(@Json(name = "Guid") val userId: String)
