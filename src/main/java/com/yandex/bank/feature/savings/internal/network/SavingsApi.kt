/*
 * Retrofit interface for the savings endpoints. Every call is a POST and returns the raw Response,
 * so callers check the HTTP status and body themselves. Opening and closing answers come wrapped
 * in DataWithStatusResponse, while settings return a bare body with its own error field. The three
 * calls that change an account carry an idempotency token header; the three reads do not.
 */
package com.yandex.bank.feature.savings.internal.network

import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.feature.savings.internal.network.dto.DashboardDataResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountClosingRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountClosingResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountInfoRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountInfoResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpenRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpenResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpeningStatusRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpeningStatusResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountSettingsRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountSettingsResponse
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The bank's savings accounts. */
internal interface SavingsApi {

    /**
     * The body defaults to an empty map, so callers pass nothing and the request still carries a
     * body built from that map.
     */
    @POST("v1/savings/get_dashboard")
    suspend fun getDashboardData(@Body body: Map<String, String> = emptyMap()): Response<DashboardDataResponse>

    /**
     * Here the token is a non-null String, so opening always sends the header.
     */
    @POST("v1/savings/open_account")
    suspend fun openSavingsAccount(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: SavingsAccountOpenRequest
    ): Response<DataWithStatusResponse<SavingsAccountOpenResponse>>

    @POST("v1/savings/get_opening_status")
    suspend fun requestOpeningStatus(
        @Body request: SavingsAccountOpeningStatusRequest
    ): Response<DataWithStatusResponse<SavingsAccountOpeningStatusResponse>>

    @POST("v1/savings/get_account_info")
    suspend fun getAccountInfo(@Body request: SavingsAccountInfoRequest): Response<DataWithStatusResponse<SavingsAccountInfoResponse>>

    /**
     * Retrofit leaves out a header whose value is null, so a null token sends the request without
     * it. Parameters are bound by annotation, so their order, which differs from closeAccount, has
     * no effect.
     */
    @POST("v1/savings/set_settings")
    suspend fun setSettings(
        @Body request: SavingsAccountSettingsRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<SavingsAccountSettingsResponse>

    @POST("v1/savings/close_account")
    suspend fun closeAccount(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?,
        @Body request: SavingsAccountClosingRequest
    ): Response<DataWithStatusResponse<SavingsAccountClosingResponse>>
}
