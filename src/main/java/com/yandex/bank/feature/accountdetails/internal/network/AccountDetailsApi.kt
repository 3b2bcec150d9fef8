/*
 * Fetches an account's details from the server as a DivKit screen, posted with a request body.
 */
package com.yandex.bank.feature.accountdetails.internal.network

import com.yandex.bank.feature.accountdetails.internal.network.dto.AccountDetailsRequest
import com.yandex.bank.feature.divkit.api.dto.DivScreenDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface AccountDetailsApi {

    /**
     * The raw Response is returned, so HTTP errors are left to the caller.
     */
    @POST("v1/accounts/get_details")
    suspend fun getAccountDetails(@Body request: AccountDetailsRequest): Response<DivScreenDto>
}
