package com.yandex.bank.feature.accountdetails.internal.interactors

import com.yandex.bank.feature.accountdetails.internal.data.AccountDetailsRepository
import fs.DefaultUiCameraModeViewImpl

internal class AccountDetailsInteractor(
    private val repository: AccountDetailsRepository
) {
    /**
     * Adds nothing to the repository call and returns its Result as received.
     */
    suspend fun getDetails(agreementId: String): Result<DefaultUiCameraModeViewImpl> =
        repository.getDetails(agreementId)
}
