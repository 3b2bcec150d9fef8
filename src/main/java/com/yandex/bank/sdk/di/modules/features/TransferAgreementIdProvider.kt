/*
 * Gives transfers the current agreement id. A failed repository call becomes null, so callers
 * cannot tell a failure from a missing id.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import dependencies.AgreementIdProvider

internal class TransferAgreementIdProvider(
    private val repository: AgreementsRepository
) : AgreementIdProvider {

    override suspend fun agreementId(): String? {
        val result = repository.getAgreement()
        return result.getOrNull()?.id
    }
}
