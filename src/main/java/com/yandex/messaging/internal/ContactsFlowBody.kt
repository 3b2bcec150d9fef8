/*
 * Builds the contact cursor stream in two stages. If a stored snapshot exists and there is no
 * query, it first emits a cursor from that snapshot; it then passes on everything
 * ContactsSnapshotFlow emits. The snapshot point is shared with that inner flow through a Ref,
 * which the inner flow reads to decide on a catch-up query.
 */
package com.yandex.messaging.internal

import e80.ContactCursor
import eb0.SnapshotPoint
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlin.jvm.internal.Ref

internal class ContactsFlowBody(
    private val useCase: GetContactListUseCase,
    private val query: String?,
    private val orgId: Long?,
) {
    @Suppress("CanBeVal")
    suspend fun FlowCollector<ContactCursor>.collectContacts() {
        // Left as INITIAL when a query is set or no snapshot exists.
        var snapshotPoint = Ref.ObjectRef<SnapshotPoint>()
        snapshotPoint.element = SnapshotPoint.INITIAL
        // Without a search query, the stored snapshot is emitted right away.
        if (useCase.snapshotProvider.hasSnapshot() && query == null) {
            snapshotPoint.element = useCase.snapshotProvider.currentSnapshotPoint()
            emit(useCase.queryContacts(orgId, query))
        }
        emitAll(
            flow<ContactCursor> {
                ContactsSnapshotFlow(snapshotPoint, useCase, orgId, query)
                    .run { collectContacts() }
            }.flowOn(useCase.dispatchers.background)
        )
    }

}
