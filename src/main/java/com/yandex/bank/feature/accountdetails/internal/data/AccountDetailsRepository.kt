/*
 * Fetches the account details screen for one agreement id through AccountDetailsApi and returns it
 * as a Result of DivScreenEntity.
 */
package com.yandex.bank.feature.accountdetails.internal.data

import com.yandex.bank.core.utils.dto.mapToEntity
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.feature.accountdetails.internal.network.AccountDetailsApi
import com.yandex.bank.feature.accountdetails.internal.network.dto.AccountDetailsRequest
import com.yandex.bank.feature.divkit.api.dto.DivScreenDto
import com.yandex.bank.feature.divkit.api.dto.toEntity
import divscreen.DivScreenEntity

internal class AccountDetailsRepository(
    private val api: AccountDetailsApi
) {

    /**
     * A failed call is passed on as Result.failure with the same error. On success, mapToEntity
     * with DivScreenDto::toEntity turns the response into the Result that is returned.
     */
    suspend fun getDetails(agreementId: String): Result<DivScreenEntity> =
        apiCall { api.getAccountDetails(request = AccountDetailsRequest(agreementId = agreementId)) }
            .fold(
                onSuccess = { response -> response.mapToEntity(DivScreenDto::toEntity) },
                onFailure = { error -> Result.failure(error) }
            )

}
