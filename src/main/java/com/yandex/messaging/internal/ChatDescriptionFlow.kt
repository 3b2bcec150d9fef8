/*
 * Maps each chat snapshot from the upstream flow to its description and emits them in the same
 * order.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.authorized.chat.ChatSession.ChatSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatDescriptionFlow(
    private val upstream: Flow<ChatSnapshot>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new upstream collection.
        upstream.collect { snapshot ->
            collector.emit(snapshot.description)
        }
    }
}
