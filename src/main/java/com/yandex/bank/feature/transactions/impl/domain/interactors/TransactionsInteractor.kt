/*
 * Fetches an account's transactions and its transactions info from TransactionsRepository, using a
 * fixed limit of 50 for both. getTransactions forwards the paging cursor unchanged and always
 * passes a null pending limit.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import transactionsdata.TransactionsData
import transactionsinfo.TransactionsInfo

internal class TransactionsInteractor(
    private val repository: TransactionsRepository
) {
    companion object {
        private const val DEFAULT_LIMIT = 50
    }

    suspend fun getTransactions(accountId: String, cursor: String?): Result<TransactionsData> =
        repository.getTransactions(DEFAULT_LIMIT, cursor, accountId, pendingLimit = null)

    suspend fun getTransactionsInfo(accountId: String): Result<TransactionsInfo> =
        repository.getTransactionsInfo(DEFAULT_LIMIT, accountId)
}
