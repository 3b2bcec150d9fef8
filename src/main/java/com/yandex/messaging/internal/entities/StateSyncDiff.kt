package com.yandex.messaging.internal.entities

/** The changes of the user's state that a sync brings. */
object StateSyncDiff {
    /** Applies the buckets that a sync brings. */
    interface Handler {
        fun handleBucket(bucket: Bucket)
    }
}
