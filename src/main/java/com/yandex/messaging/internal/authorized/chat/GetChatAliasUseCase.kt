/*
 * Produces a stream of alias strings for a chat request. It emits once right away when the chat is
 * already found, then keeps emitting while the chat is observed and while cache changes are
 * reported for its id. The loading snapshot taken at lookup decides whether each newly observed
 * chat also emits its alias up front.
 */
package com.yandex.messaging.internal.authorized.chat

import analytics.AnalyticsReporter
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.observeChat
import com.yandex.telemost.suspend.chatrequest.MarkNotificationsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import loading.LoadingState
import persistence.PersistentChat

internal class GetChatAliasUseCase @Inject constructor(
    private val markNotificationsRepository: MarkNotificationsRepository,
    private val analyticsReporter: AnalyticsReporter,
    private val dispatchers: MessagingDispatchers,
    private val idempotencyTokenManager: CacheObserver
) {
    fun run(params: ChatRequest): Flow<String> = flow {
        // Replaced only when findChat returns a chat, so a missing chat leaves the gating snapshot
        // at Initial for every later observed chat.
        var snapshot: LoadingState = LoadingState.Initial
        val reader = markNotificationsRepository.findChat(params)
        if (reader != null) {
            snapshot = analyticsReporter.takeSnapshot()
            emit(reader.persistentChat.chatAlias())
        }
        emitAll(
            markNotificationsRepository.observeChat(params).flatMapLatest {
                chatAliasFlow(snapshot, it.persistentChat)
            }.flowOn(dispatchers.io)
        )
    }

    private fun chatAliasFlow(snapshot: LoadingState, chat: PersistentChat): Flow<String> = flow {
        if (snapshot.isLoaded()) {
            emit(chat.chatAlias())
        }

        // Each cache change for this chat id reads the alias again from the chat object passed to
        // this call.
        emitAll(idempotencyTokenManager.observeChat(chat.chatId).map {
            chat.chatAlias()
        })
    }
}
