package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json

/** A message as its author's client sends it. */
class ClientMessage(@Json(name = "Plain") val plain: PlainMessage? = null)

/** An ordinary message of a chat: its text, the id its author's client gave it, and the messages it quotes. */
class PlainMessage(
    @Json(name = "ChatId") val chatId: String,
    @Json(name = "Text") val text: Text? = null,
    @Json(name = "PayloadId") val payloadId: String? = null,
    @Json(name = "ForwardedMessageRefs") val forwardedMessageRefs: Array<MessageRef>? = null,
) {
    class Text(@Json(name = "MessageText") val messageText: String)
}

/** A message as the server keeps it: what the client sent and what the server added. */
class ServerMessage(
    @Json(name = "ClientMessage") val clientMessage: ClientMessage,
    @Json(name = "ServerMessageInfo") val serverMessageInfo: ServerMessageInfo,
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
