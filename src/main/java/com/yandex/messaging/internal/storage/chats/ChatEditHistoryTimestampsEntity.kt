package com.yandex.messaging.internal.storage.chats

/** A chat's newest edit timestamps: the server's and the one this client has read its edits up to. */
class ChatEditHistoryTimestampsEntity(val chatInternalId: Long, val serverMaxTimestamp: Long, val clientMaxTimestamp: Long)
