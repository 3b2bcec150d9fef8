package com.yandex.messaging.sync

import com.yandex.messaging.profile.Profiles
import disposable.Disposable
import java.io.Closeable

/** Keeps every profile connected to its server, for the signed-in user, until closed. */
class CrossProfileLazySyncSubscription(profiles: Profiles) : Disposable {
    private val subscriptions = ArrayList<Closeable>()

    init {
        profiles.forEachProfile { subscriptions.add(it.synchronize()) }
    }

    override fun close() = subscriptions.forEach(Closeable::close)
}
