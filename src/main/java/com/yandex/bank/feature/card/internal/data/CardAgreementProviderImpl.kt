/*
 * The default agreement comes from the agreements repository, mapped to its id. An application's
 * agreement comes only from what CardApplicationsRepositoryImpl recorded when it created that
 * application, so any other application fails with NoSuchElementException.
 */
package com.yandex.bank.feature.card.internal.data

import agreements.Agreement
import com.yandex.bank.feature.card.api.CardAgreementProvider
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository

/** The user's default agreement (its id) from the server; an application's terms from when it was created. */
internal class CardAgreementProviderImpl(
    private val agreementsRepository: AgreementsRepository,
    private val applicationsRepository: CardApplicationsRepositoryImpl
) : CardAgreementProvider {

    override suspend fun getDefaultAgreement() = agreementsRepository.getAgreement().map { Agreement(it.id) }

    override suspend fun getAgreement(applicationId: String) = applicationsRepository.agreementOf(applicationId)
        ?.let { Result.success(Agreement(it)) }
        ?: Result.failure(NoSuchElementException("No agreement for application $applicationId"))

    /**
     * Fails the same way for an application without a recorded agreement.
     */
    override suspend fun getAgreementText(applicationId: String) = getAgreement(applicationId).map { it.text }
}
