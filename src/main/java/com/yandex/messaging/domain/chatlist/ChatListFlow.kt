/*
 * Builds a chat list flow in two phases: one snapshot load on the load dispatcher, then live
 * updates collected on the observe dispatcher. A shared LoadingState reference carries the
 * snapshot phase's state into the live phase.
 */
package com.yandex.messaging.domain.chatlist

import chatitems.ChatListItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import transactions.LoadingState

internal fun GetChatListUseCase.chatListFlow(orgId: Long?, filters: GetChatListUseCase.Filters): Flow<List<ChatListItem>?> = flow {
        // Held by reference so that snapshotBlock and chatListFlowCollect share the same state.
        val snapshot = Ref.ObjectRef<LoadingState>().apply {
            element = LoadingState.INITIAL
        }

        emit(
            withContext(idempotencyTokenManager.loadDispatcher) {
                snapshotBlock(snapshot, orgId, filters)
            }
        )

        // flowOn moves only the inner collection to observeDispatcher; emissions still reach the
        // outer collector in its own context.
        emitAll(
            flow { chatListFlowCollect(this, snapshot, orgId, filters) }
                .flowOn(idempotencyTokenManager.observeDispatcher)
        )
    }
