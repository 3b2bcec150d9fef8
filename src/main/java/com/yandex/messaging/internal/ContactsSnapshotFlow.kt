/*
 * Continues the contact stream after the snapshot stage. It runs one catch-up query when the
 * shared snapshot point is outdated, then one query per cache-change signal.
 */
package com.yandex.messaging.internal

import com.yandex.messaging.internal.storage.observeCache
import e80.ContactCursor
import eb0.SnapshotPoint
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class ContactsSnapshotFlow(
    private val snapshotPoint: Ref.ObjectRef<SnapshotPoint>,
    private val useCase: GetContactListUseCase,
    private val orgId: Long?,
    private val query: String?,
) {
    // Emits the contacts again if the snapshot is outdated, then re-queries on every cache change.
    suspend fun FlowCollector<ContactCursor>.collectContacts() {
        // Reads the Ref at collection time, so it sees whatever ContactsFlowBody stored before
        // starting this flow.
        if (snapshotPoint.element.isOutdated()) {
            emit(useCase.queryContacts(orgId, query))
        }
        val cacheFlow = observeCache(useCase.cacheStorage)
        // Keeps emitting until the cache flow completes or collection is cancelled.
        emitAll(ContactsFlowMapper(cacheFlow, useCase, orgId, query))
    }

}
