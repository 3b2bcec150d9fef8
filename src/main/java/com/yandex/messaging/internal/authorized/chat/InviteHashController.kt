/*
 * Streams invite hash values for one chat. It can emit the current hash at once, then reads the
 * hash provider again each time the cache reports a change for that chat's id.
 */
package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.observeChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import loading.LoadingState
import persistence.PersistentChat

internal class InviteHashController(
    private val chat: PersistentChat,
    private val cacheObserver: CacheObserver,
    private val hashProvider: Router,
) {
    /**
     * The snapshot only gates the first emission, and later values arrive whatever its state.
     */
    fun subscribe(snapshot: LoadingState): Flow<Router.Hash> = flow {
        if (snapshot.isLoaded()) {
            emit(hashProvider.currentHash())
        }

        emitAll(cacheObserver.observeChat(chat.chatId).map {
            hashProvider.currentHash()
        })
    }
}
