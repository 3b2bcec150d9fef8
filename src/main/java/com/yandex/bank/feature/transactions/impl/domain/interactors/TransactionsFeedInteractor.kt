/*
 * Sits between callers and TransactionsFeedRepository. Filter requests pass straight through. Feed
 * list requests first read a page size and a prefetch count from remoteConfig, then go to the
 * repository.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType
import com.yandex.bank.feature.transactions.impl.data.TransactionsFeedRepository
import tx.TransactionsData
import tx.TransactionsFeedFilter
import zx.FiltersResult

internal class TransactionsFeedInteractor(
    private val transactionsFeedRepository: TransactionsFeedRepository,
    private val remoteConfig: RemoteConfig2
) {

    suspend fun getTransactionsFeedFilter(filter: TransactionsFeedFilter?): Result<FiltersResult> =
        transactionsFeedRepository.getTransactionsFeedFilters(filter)

    suspend fun getTransactionsFeedList(
        filter: TransactionsFeedFilter?,
        cursor: String?,
        loadType: TransactionsLoadType?
    ): Result<TransactionsData> {
        // Only NEXT_PAGE uses the next-page size. A null or any other load type falls back to the
        // initial page size.
        val limit = if (loadType == TransactionsLoadType.NEXT_PAGE) {
            remoteConfig.nextPageSize()
        } else {
            remoteConfig.initialPageSize()
        }
        // The prefetch count is read on every call, whatever the load type.
        val prefetch = remoteConfig.prefetchSize()

        return transactionsFeedRepository.getTransactionsFeedList(
            filter = filter,
            cursor = cursor,
            limit = limit,
            prefetch = prefetch
        )
    }
}
