/*
 * Builds a chat snapshot stream: first a snapshot taken from an existing session, then snapshots
 * from chat sources, with the upstream work moved to the IO dispatcher.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatSession.ChatSnapshot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import state.LoadingState

// Emits the current snapshot (or null), then the snapshots of the latest chat source.
internal suspend fun FlowCollector<ChatSnapshot?>.emitChatSnapshots(
    useCase: GetChatDescriptionUseCase,
    request: ChatRequest
) {
    // Stays LOADING when there is no registry or no session, and is then passed to snapshotsFor.
    var initialSnapshotState = LoadingState.LOADING

    val initialSnapshot = useCase.chats.registry(request)?.session()?.let { session ->
        session.snapshot().also { snapshot ->
            initialSnapshotState = snapshot.state
        }
    }

    emit(initialSnapshot)

    // flatMapLatest drops the previous source's snapshots once a new chat source arrives.
    val snapshots = useCase.chats.chatSources(request)
        .flatMapLatest { chatSource ->
            chatSource.snapshots().snapshotsFor(initialSnapshotState)
        }.flowOn(useCase.dispatchers.io)

    emitAll(snapshots)
}
