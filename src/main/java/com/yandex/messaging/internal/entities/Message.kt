package com.yandex.messaging.internal.entities

/**
 * A chat's message as the cache stores it: its timestamp in the chat (the server's, in
 * microseconds), author, sequence number, when it last changed, what it holds, the payload id its
 * sender gave it.
 */
class Message(
    val timestamp: Long,
    val authorId: String,
    val sequenceNumber: Long,
    val updateTimestamp: Long,
    val data: MessageData,
    val payloadId: String?,
    val views: Long = 0,
    val forwardCount: Long = 0,
)
