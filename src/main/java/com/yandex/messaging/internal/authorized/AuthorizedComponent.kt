package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.entities.StateSyncDiff
import com.yandex.messaging.internal.entities.StickerPacksBucket

/**
 * The part of the SDK that lives while a user is signed in; it applies the state the server
 * syncs.
 */
interface AuthorizedComponent : StateSyncDiff.Handler {
    fun handleStickerPacks(bucket: StickerPacksBucket)

    /** A subscription to what a signed-in user's component gives. */
    fun interface Subscription {
        fun close()
    }

    /** A search under way: closed, it is dropped and tells no more results. */
    fun interface SearchSession {
        fun close()
    }

    /** A subscription to a chat's admins. */
    class AdminsSubscription(private val disposable: disposable.Disposable) : Subscription {
        override fun close() = disposable.close()
    }
}
