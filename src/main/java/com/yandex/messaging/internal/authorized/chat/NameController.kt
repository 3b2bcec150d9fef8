/*
 * Turns chat and user cache changes into a stream of ChatInfoState values for one chat.
 * observeName may emit the current snapshot first, then picks the cache observations that matter
 * for the chat kind and rebuilds the whole snapshot from the inherited NameReader getters on each
 * change.
 */
package com.yandex.messaging.internal.authorized.chat

import android.content.Context
import android.os.Looper
import com.yandex.messaging.chat.ChatsRepository
import com.yandex.messaging.internal.storage.AppDatabase
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.observeChat
import com.yandex.messaging.internal.storage.observeUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import com.yandex.messaging.internal.storage.Chat
import pm.ErrorLogger
import uh0.LoadingState
import com.yandex.messaging.internal.authorized.ChatInfoState

class NameController(
    context: Context,
    private val currentChat: Chat,
    appDatabase: AppDatabase,
    private val cacheObserver: CacheObserver,
    chatsRepository: ChatsRepository
) : NameReader(context, currentChat, appDatabase, chatsRepository) {
    /**
     * Captured at construction so observeName can check it against the looper of the thread
     * collecting the flow.
     */
    private val looper: Looper? = Looper.myLooper()

    fun observeName(loaded: LoadingState): Flow<ChatInfoState> = flow {
        ErrorLogger.checkLooper(null, looper, Looper.myLooper())
        if (loaded.isLoaded) {
            emit(snapshot())
        }
        // Order matters: saved messages gets no updates, a group follows only its addressee user
        // even if also flagged business, and business chats merge chat and user changes.
        val table = when {
            currentChat.isSavedMessages -> null
            currentChat.isGroup -> cacheObserver.observeUser(actualAddresseeId)
            currentChat.isBusiness -> flowOf(
                cacheObserver.observeChat(currentChat.chatId),
                cacheObserver.observeUser(actualAddresseeId)
            )
                .flattenMerge()
            else -> cacheObserver.observeChat(currentChat.chatId)
        }
        // Emitted values are not used as data; each one only triggers a fresh snapshot.
        table?.apply { emitAll(map { snapshot() }) }
    }
}
