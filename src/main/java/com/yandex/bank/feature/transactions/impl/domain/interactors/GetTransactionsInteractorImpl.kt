/*
 * Loads one page of transactions for the current agreement: the agreement is fetched first, and
 * its id, the page and the optional cursor are forwarded to the transactions repository.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import agreement.AgreementProvider
import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import entities.Transactions
import interactors.GetTransactionsInteractor

internal class GetTransactionsInteractorImpl(
    private val transactionsRepository: TransactionsRepository,
    private val agreementProvider: AgreementProvider
) : GetTransactionsInteractor {

    override suspend fun request(
        page: Int,
        cursor: String?
    ): Result<Transactions> = agreementProvider.getAgreement()
        .fold(
            onSuccess = { agreement ->
                transactionsRepository.getTransactions(agreement.id, page, cursor)
            },
            onFailure = { throwable ->
                Result.failure(throwable)
            }
        )
}
