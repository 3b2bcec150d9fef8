/*
 * Gives the transactions feature its agreement by delegating to AgreementsRepository and returning
 * the same Result, so a failure reaches the caller unchanged.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.network.dto.AgreementDto as Agreement
import com.yandex.bank.feature.transactions.impl.domain.interactors.AgreementProvider

internal class TransactionsAgreementProvider(
    private val repository: AgreementsRepository
) : AgreementProvider {

    override suspend fun getAgreement(): Result<Agreement> = repository.getAgreement()
}
