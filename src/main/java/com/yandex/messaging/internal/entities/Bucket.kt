package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/**
 * A named piece of the user's state that the server keeps, versioned so that concurrent writes
 * conflict instead of overwriting each other.
 */
abstract class Bucket {
    @JvmField
    @Json(name = "bucket_name")
    var bucketName: String? = null

    @JvmField
    @Json(name = "version")
    var version: Long = 0

    abstract fun getBucketName(): String

    /** Hands this bucket to the part of the SDK that applies it. */
    abstract fun sync(handler: StateSyncDiff.Handler)

    /** The get_bucket request for one bucket. */
    class GetParams(@Json(name = "bucket_name") val bucketName: String) {
        @JvmOverloads constructor(bucket: Bucket, name: String? = null) : this(name ?: bucket.getBucketName())
    }
}

/** A bucket whose value is an opaque JSON object, kept as it is. */
abstract class ValueBucket(private val name: String) : Bucket() {
    @JvmField
    @Json(name = "bucket_value")
    var value: Map<String, Any?>? = null

    init {
        bucketName = name
    }

    override fun getBucketName(): String = name

    override fun sync(handler: StateSyncDiff.Handler) = handler.handleBucket(this)
}

class HiddenPrivateChatsBucket : ValueBucket("hidden_private_chats")

class ChatMutingsBucket : ValueBucket("chat_mutings")

class RestrictionsBucket : ValueBucket("restrictions")

/** The user's pinned chats: `chats`, their ids in the order the chat list shows them. */
class PinnedChatsBucket : ValueBucket("pinned_chats")
