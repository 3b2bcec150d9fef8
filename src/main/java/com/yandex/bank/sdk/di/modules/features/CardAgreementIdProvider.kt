/*
 * Adapts AgreementsRepository to the card feature's CardAgreementProvider, passing the default
 * agreement straight through and finding other agreements by id.
 */
package com.yandex.bank.sdk.di.modules.features

import agreement.Agreement
import com.yandex.bank.feature.card.api.CardAgreementProvider
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository

internal class CardAgreementIdProvider(private val repository: AgreementsRepository) : CardAgreementProvider {
    override suspend fun getDefault(): Result<Agreement> = repository.getDefaultAgreement()

    /**
     * Succeeds with null when no agreement id matches; a repository failure passes through
     * unchanged.
     */
    override suspend fun get(agreementId: String): Result<Agreement?> =
        repository.getAgreements(true).map { agreements ->
            agreements.firstOrNull { it.id == agreementId }
        }
}
