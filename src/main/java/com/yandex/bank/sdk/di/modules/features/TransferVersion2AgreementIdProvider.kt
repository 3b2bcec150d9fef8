/*
 * Gives the second transfer flow the agreement id as a Result. On success only the id is kept, and
 * a repository failure passes through unchanged.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import qrpayments.AgreementIdProvider

internal class TransferVersion2AgreementIdProvider(
    private val repository: AgreementsRepository
) : AgreementIdProvider {
    override suspend fun agreementId(): Result<String> {
        return repository.getAgreement().map {
            it.id
        }
    }
}
