/*
 * Supplies the main screen's default agreement id from the agreements repository; a failed lookup
 * gives null, the same as no id.
 */
package com.yandex.bank.sdk.di.modules.features.main

import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import mainscreen.DefaultAgreementIdProvider

internal class MainScreenDefaultAgreementIdProvider(
    private val repository: AgreementsRepository
) : DefaultAgreementIdProvider {
    override suspend fun getDefaultAgreementId(): String? {
        return repository.getAgreement().getOrNull()?.id
    }
}
