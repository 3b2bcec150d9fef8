/*
 * Looks up the current agreement, then fetches div transactions for its id from the repository,
 * passing limit, cursor and pendingLimit through unchanged.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import divtransactions.GetDivTransactionsInteractor
import transactionsdata.TransactionsData

internal class GetDivTransactionsInteractorImpl(
    private val transactionsRepository: TransactionsRepository,
    private val agreementProvider: AgreementProvider
) : GetDivTransactionsInteractor {

    override suspend fun getTransactions(
        limit: Int,
        cursor: String?,
        pendingLimit: Int?
    ): Result<TransactionsData> {
        // If the agreement lookup fails, getOrElse returns that same failure from getTransactions,
        // and the repository is never called.
        val agreement = agreementProvider.getAgreement().getOrElse { return Result.failure(it) }
        // The repository takes pendingLimit before cursor, the reverse of this method's parameter order.
        return transactionsRepository.getDivTransactions(
            agreement.id,
            limit,
            pendingLimit,
            cursor
        )
    }
}
