/*
 * Builds a stream of sharing items: one read on the collector's context, then a refresh flow on
 * the io executor that reads again and re-reads on every cache change.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.internal.storage.cacheChanges
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import sharing.SharingFilter

fun GetSharingItemsUseCase.sharingItemsFlow(orgId: Long?, filter: SharingFilter) = flow {
    emit(readItems(orgId, filter))
    // flowOn moves only the refresh flow to io, and that flow starts by repeating the read above,
    // so collectors get the current items twice at the start.
    emitAll(
        sharingItemsRefreshFlow(orgId, filter).flowOn(executors.io)
    )
}

// Re-reads the items every time the cache reports a change.
private fun GetSharingItemsUseCase.sharingItemsRefreshFlow(orgId: Long?, filter: SharingFilter) = flow {
    emit(readItems(orgId, filter))
    emitAll(
        cacheTracker.cacheChanges().map { readItems(orgId, filter) }
    )
}
