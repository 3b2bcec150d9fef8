package com.yandex.messaging.internal.storage

import android.database.Cursor
import android.database.CursorWrapper
import com.squareup.moshi.Moshi
import com.yandex.messaging.internal.entities.MessageData

/** Rows of the messages table (flags, history id, author, data), read one message at a time. */
class CacheMessageCursor(cursor: Cursor, private val moshi: Moshi) : CursorWrapper(cursor) {
    /** Whether this client sent the message. */
    fun isOwn() = getLong(0) and CacheStorageTransaction.FLAG_OWN != 0L

    /** The message's timestamp on the server, or -1 while the server has not acknowledged it. */
    fun serverTimestamp() = if (getLong(0) and CacheStorageTransaction.FLAG_PENDING != 0L) -1L else getLong(1)

    fun author(): String = getString(2)

    fun messageData(): MessageData? = getString(3)?.let { moshi.adapter(MessageData::class.java).fromJson(it) }
}
