/*
 * Returns a single transaction by id by passing the call straight to the transactions repository.
 * Its Result, success or failure, is returned unchanged, with no agreement lookup.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import interactors.GetTransactionInfoInteractor

internal class GetTransactionInfoInteractorImpl(
    private val transactionsRepository: TransactionsRepository,
) : GetTransactionInfoInteractor {
    override suspend fun getTransactionInfo(transactionId: String): Result<TransactionEntity> {
        return transactionsRepository.getTransaction(transactionId)
    }
}
