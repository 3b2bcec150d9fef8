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

/**
 * An ordinary message of a chat: its text, the id its author's client gave it, the messages it
 * quotes, whom it mentions, whether its links get previews, whether it is important, its poll and
 * the custom payload its client adds.
 */
class PlainMessage(
    @Json(name = "ChatId") var chatId: String = "",
    @Json(name = "Text") var text: Text? = null,
    @Json(name = "PayloadId") var payloadId: String? = null,
    @Json(name = "ForwardedMessageRefs") var forwardedMessageRefs: Array<MessageRef>? = null,
) {
    /** The message's place on the server, once it has one (a call that changes the message names it). */
    @Json(name = "Timestamp") var timestamp: Long? = null
    @Json(name = "MentionedUserIds") var mentionedUserIds: Array<String>? = null
    @Json(name = "UrlPreviewDisabled") var urlPreviewDisabled: Boolean = false
    @Json(name = "IsStarred") var isStarred: Boolean = false
    @Json(name = "Poll") var poll: Poll? = null
    @Json(name = "CustomPayload") var customPayload: CustomPayload? = null

    /** Media the message carries: the uploaded file's id, name and size (an image's in pixels), the sticker or the card. */
    @Json(name = "Image") var image: Image? = null
    @Json(name = "File") var file: File? = null
    @Json(name = "Sticker") var sticker: Sticker? = null

    class Text(@Json(name = "MessageText") var text: String = "")

    /** A poll: its question, answers, whether votes are anonymous and how many answers one may choose. */
    class Poll {
        @Json(name = "Title") var title: String? = null
        @Json(name = "Answers") var answers: Array<String> = emptyArray()
        @Json(name = "IsAnonymous") var isAnonymous: Boolean = false
        @Json(name = "MaxChoices") var maxChoices: Int = 1
    }

    class Image(
        @Json(name = "FileId") var fileId: String? = null,
        @Json(name = "Animated") var animated: Boolean = false,
        @Json(name = "Name") var name: String? = null,
        @Json(name = "Width") var width: Int? = null,
        @Json(name = "Height") var height: Int? = null,
        @Json(name = "Size") var size: Long = 0,
    )

    class File(
        @Json(name = "FileId") var fileId: String? = null,
        @Json(name = "Name") var name: String? = null,
        @Json(name = "Size") var size: Long = 0,
    )

    class Sticker(@Json(name = "Id") var id: String? = null, @Json(name = "SetId") var setId: String? = null)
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
