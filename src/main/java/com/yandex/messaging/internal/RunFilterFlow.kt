/*
 * Filters a chat message flow against the local chat index when filterArgs is enabled, and passes
 * every message through unchanged when it is disabled. The database lookups run once per message,
 * in the collector's context.
 */
package com.yandex.messaging.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RunFilterFlow(
        private val upstream: Flow<Router.ChatMessage>,
        private val filterArgs: Router.FilterArgs,
        private val useCase: Router
        ) : Flow<Router.ChatMessage> {
        override suspend fun collect(collector: FlowCollector<Router.ChatMessage>) {
            upstream.collect {
                val needMsg = if (filterArgs.enabled) {
                    val cacheStorage = useCase.cacheStorage
                    val persistentChat = it.persistentChat
                    val name = persistentChat?.name
                    // A message with no chat or no chat name is kept: needMsg is false here and is
                    // negated below.
                    val needMsg = if (persistentChat != null && name != null) {
                        val chatLocalId = cacheStorage.database.chats()
                            .getLocalId(persistentChat.id)
                        val lastQuotoId = cacheStorage.database.messages().getLastMessageId(cacheStorage.moshi.get(),
                            chatLocalId, persistentChat.id)
                        // When the index has an entry for this name and the chat's last message
                        // id, the message is dropped.
                        cacheStorage.database.chatIndex().hasChatEntry(name, lastQuotoId)
                    } else false
                    !needMsg
                } else true
                if (needMsg)
                    collector.emit(it)
            }
        }
}
