/*
 * Follows a stream of org ids, switching to a new sharing items flow for each id and cancelling
 * the previous org's flow when a new id arrives.
 */
package com.yandex.messaging.domain

import com.yandex.messaging.internal.search.GlobalSearchItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import sharing.SharingFilter

fun GetSharingItemsUseCase.runSharingItems(
    orgIds: Flow<Long>,
    params: SharingFilter
): Flow<List<GlobalSearchItem>> =
    orgIds.flatMapLatest { sharingItemsFlow(it, params) }
