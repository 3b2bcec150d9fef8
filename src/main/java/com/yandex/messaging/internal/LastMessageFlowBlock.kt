/*
 * Streams last messages for one chat request: first the stored last message from the registry
 * record, if both exist, then live updates from whichever chat source is current. invoke suspends
 * until the source flow ends or the collector is cancelled.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.ChatRequest
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import com.yandex.messaging.internal.backendconfig.LastMessageListener

internal class LastMessageFlowBlock(private val router: Router, private val chatRequest: ChatRequest) {
    // Emits the currently stored last message first, then follows the timeline of every chat component.
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend operator fun invoke(collector: FlowCollector<Router.ChatMessage>) {
        router.chats.registry(chatRequest)?.let { chatRegistryRecord ->
            val lastMessage = withContext(router.dispatchers.io) {
                chatRegistryRecord.chatComponent().lastMessage()
            }
            lastMessage?.let {
                collector.emit(Router.ChatMessage(chatRegistryRecord.persistentChat(), it))
            }
        }
        val flow = router.chats.sources(chatRequest)
            .flatMapLatest { chatSource ->
                callbackFlow {
                    val disposable = chatSource.timelineController().subscribeForLastMessage(
                        LastMessageListener {
                            // trySend never suspends, and a value is dropped if the channel buffer
                            // is full.
                            trySend(it)
                        })
                    awaitClose {
                        disposable?.close()
                    }
                }
                    .map {
                        Router.ChatMessage(chatSource.persistentChat(), it)
                    }
            }
            .flowOn(router.dispatchers.flowContext)
        collector.emitAll(flow)
    }
}
