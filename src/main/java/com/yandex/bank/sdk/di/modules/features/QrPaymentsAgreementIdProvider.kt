/*
 * Gives QR payments the id of the agreement the repository returns, or that lookup's failure.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import qrpayments.AgreementIdProvider

internal class QrPaymentsAgreementIdProvider(private val repository: AgreementsRepository) : AgreementIdProvider {
    override suspend fun agreementId(): Result<String> =
        repository.getAgreement().map { it.id }
}
