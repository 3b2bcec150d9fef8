/*
 * Gives the account details screen for an agreement by passing the id to the repository and
 * returning its Result unchanged.
 */
package com.yandex.bank.feature.accountdetails.internal.interactors

import com.yandex.bank.feature.accountdetails.internal.data.AccountDetailsRepository
import divscreen.DivScreenEntity

internal class AccountDetailsInteractor(
    private val repository: AccountDetailsRepository
) {
    suspend fun getDetails(agreementId: String): Result<DivScreenEntity> =
        repository.getDetails(agreementId)
}
