/*
 * Turns a stream of chat sources into a stream of suggestion lists for one fixed mention query.
 * For each upstream source it resolves the chat component and asks that chat's suggest controller
 * using the query text and chat id.
 */
package com.yandex.messaging.internal

import chat.ChatFlowSource
import com.yandex.messaging.internal.entities.GetSuggestParam
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mentions.MentionQuery

internal class MentionSuggestMapFlow(
    private val upstream: Flow<ChatFlowSource>,
    private val query: MentionQuery
) : Flow<List<String>> {

    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect { chatFlowSource ->
            val chatComponent = chatFlowSource.resolve()
            val suggest = chatComponent.suggestController
                .getSuggest(GetSuggestParam(query.text, chatComponent.chatInfo.chatId))
            // Null becomes an empty list. Emitting inside the upstream collect means the next
            // source is handled only after this list is taken.
            collector.emit(suggest ?: emptyList())
        }
    }
}
