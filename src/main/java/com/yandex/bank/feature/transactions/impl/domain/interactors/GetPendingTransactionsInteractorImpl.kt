/*
 * Fetches one page of pending payments for the current agreement: the agreement is resolved first,
 * then its id is passed to the pending-payments repository.
 */
package com.yandex.bank.feature.transactions.impl.domain.interactors

import agreement.AgreementProvider
import entities.PendingTransactions
import interactors.GetPendingTransactionsInteractor
import pendingpayments.PendingPaymentsRepository

internal class GetPendingTransactionsInteractorImpl(
    private val pendingPaymentsRepository: PendingPaymentsRepository,
    private val agreementProvider: AgreementProvider
) : GetPendingTransactionsInteractor {

    override suspend fun request(page: Int): Result<PendingTransactions> = runCatching {
        // getOrThrow inside runCatching turns a failed agreement or repository Result, or any
        // thrown exception, into a failed Result.
        val agreement = agreementProvider.getAgreement().getOrThrow()
        pendingPaymentsRepository.getPendingPayments(agreementId = agreement.id, page = page).getOrThrow()
    }
}
