package com.yandex.messaging.domain

import com.yandex.messaging.internal.search.GlobalSearchItem
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import coroutines.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import organizations.GetCurrentOrganizationUseCase
import com.yandex.messaging.internal.search.SearchParams
import sharing.SharingFilter

/** The chats and people that the sharing screen offers while nothing is searched: those of the current organization that the cache keeps. */
class GetSharingItemsUseCase(
    private val cacheStorage: MessengerCacheStorage,
    val executors: DispatcherProvider,
    private val currentOrganization: GetCurrentOrganizationUseCase,
) {
    val cacheTracker: AppDatabase2 get() = cacheStorage.database

    fun get(params: SearchParams): Flow<List<GlobalSearchItem>> = runSharingItems(currentOrganization(), params).flowOn(executors.io)

    fun readItems(orgId: Long?, filter: SharingFilter): List<GlobalSearchItem> = readSharingItems(cacheStorage, orgId, filter)
}
