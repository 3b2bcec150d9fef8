package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import hn.Agreement
import sx.AgreementProvider

class TransactionsAgreementProvider(
    private val repository: AgreementsRepository
) : AgreementProvider {

    /**
     * Returns the repository Result unchanged, so failures reach the caller.
     */
    override suspend fun getDefault(): Result<Agreement> = repository.getAgreement()
}
