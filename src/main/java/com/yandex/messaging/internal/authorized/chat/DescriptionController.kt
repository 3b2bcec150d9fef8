/*
 * Streams the chat session's snapshot each time the cache reports a description change for this
 * chat, optionally starting with the current snapshot.
 */
package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.observeDescriptionChanges
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import loading.LoadingState
import persistent.PersistentChat

class DescriptionController(
    private val chat: PersistentChat,
    private val provider: ChatSession,
    private val cacheObserver: CacheObserver
) {
    fun subscribe(snapshot: LoadingState): Flow<ChatSession.ChatSnapshot> {
        return flow {
            // When no initial value is needed, collectors see nothing until the first description
            // change.
            if (snapshot.needsInitialValue()) {
                emit(provider.snapshot())
            }
            cacheObserver.observeDescriptionChanges(chat.chatId).collect {
                emit(provider.snapshot())
            }
        }
    }

}
