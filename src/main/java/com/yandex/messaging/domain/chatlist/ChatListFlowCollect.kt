/*
 * Emits the live chat list. It reloads right away if the shared snapshot state reports a change,
 * then reloads after every cache change.
 */
package com.yandex.messaging.domain.chatlist

import chatitems.ChatListItem
import com.yandex.messaging.internal.storage.cacheChanges
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlin.jvm.internal.Ref
import transactions.LoadingState

internal suspend fun GetChatListUseCase.chatListFlowCollect(
    flowCollector: FlowCollector<List<ChatListItem>?>,
    snapshot: Ref.ObjectRef<LoadingState>,
    orgId: Long?,
    filters: GetChatListUseCase.Filters
) {
    // When false, nothing is emitted until the first cache change arrives.
    if (snapshot.element.isChanged()) {
        flowCollector.emit(loadChatList(orgId, filters))
    }

    // Reload the chat list on every cache change.
    flowCollector.emitAll(
        cacheObserver.cacheChanges()
            .map { loadChatList(orgId, filters) }
    )
}
