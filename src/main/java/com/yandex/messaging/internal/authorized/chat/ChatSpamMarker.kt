/*
 * Exposes the chat's name only while the spam marker manager reports the chat as probably spam,
 * and null otherwise. A boolean status flow reads the current spam status, then re-reads it on
 * each spam change from the cache observer. The name flow switches between the name controller's
 * stream and a single null each time that status arrives.
 */
package com.yandex.messaging.internal.authorized.chat

import android.os.Looper
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.observeSpamChanges
import debug.Assert
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import loading.LoadingState
import persistent.PersistentChat
import spam.SpamMarkerManager

class ChatSpamMarker(
    private val logicLooper: Looper,
    private val cacheObserver: CacheObserver,
    private val spamMarkerManager: SpamMarkerManager,
    private val persistentChat: PersistentChat,
    private val nameController: NameController,
) {

    init {
        // Must be created on the logic thread
        Assert.assertEquals(null, logicLooper, Looper.myLooper())
    }

    // Emits the chat name while the chat is marked as probable spam, null otherwise
    val spamNameFlow: Flow<String?> get() = isProbablySpamFlow.flatMapLatest { isSpam ->
        if (isSpam) {
            // flatMapLatest cancels this name subscription whenever a new status arrives, so no
            // name leaks through after the chat stops being spam.
            nameController.flow(LoadingState.INIT).map { state -> state.name }
        } else {
            flowOf(null)
        }
    }

    /**
     * Cold flow: each collector does its own initial lookup and change subscription, and its
     * collection is asserted to run on the logic looper.
     */
    private val isProbablySpamFlow: Flow<Boolean> get() = flow {
        Assert.assertEquals(null, logicLooper, Looper.myLooper())

        emit(spamMarkerManager.isProbablySpam(persistentChat.chatId))

        // The change event's payload is ignored and the status is re-queried, so repeated events
        // may emit the same value again.
        cacheObserver.observeSpamChanges(persistentChat.chatId).collect {
            emit(spamMarkerManager.isProbablySpam(persistentChat.chatId))
        }
    }
}
