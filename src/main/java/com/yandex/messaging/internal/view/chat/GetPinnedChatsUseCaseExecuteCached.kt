/*
 * Emits the use case's cached snapshot, wrapped in a StorageRecordsList, only when the cache
 * reports valid; otherwise emits nothing.
 */
package com.yandex.messaging.internal.view.chat

import kotlinx.coroutines.flow.FlowCollector
import records.StorageRecordsList

internal suspend fun emitCachedPinnedChats(
    flowCollector: FlowCollector<Any?>,
    useCase: GetPinnedChatsUseCase,
) {
    if (useCase.cache.isValid()) {
        flowCollector.emit(
            StorageRecordsList(
                useCase.cache.snapshot(),
            ),
        )
    }
}
