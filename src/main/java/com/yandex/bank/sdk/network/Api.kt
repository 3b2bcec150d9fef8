package com.yandex.bank.sdk.network

import com.yandex.bank.sdk.network.dto.AgreementsResponse
import com.yandex.bank.sdk.network.dto.BalanceRequest
import com.yandex.bank.sdk.network.dto.BalanceResponse
import com.yandex.bank.sdk.network.dto.BindCardToTrustRequest
import com.yandex.bank.sdk.network.dto.topup.TopupNoticeContentRequest
import com.yandex.bank.sdk.network.dto.topup.TopupNoticeContentResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The bank backend, relative to the SDK environment's base URL.
 */
internal interface Api {

    @POST("v1/agreements/get")
    suspend fun getAgreements(@Body body: Map<String, String> = emptyMap()): Response<AgreementsResponse>

    @POST("v1/balance/get")
    suspend fun balance(@Body body: BalanceRequest): Response<BalanceResponse>

    @POST("v1/cards/bind_to_trust")
    suspend fun bindCardToTrust(
        @Body body: BindCardToTrustRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<Unit>

    companion object {
        const val IDEMPOTENCY_TOKEN_HEADER = "X-Idempotency-Token"
    }

    @POST("v1/topup/get_notice_content")
    suspend fun getTopupNoticeContent(@Body body: TopupNoticeContentRequest): Response<TopupNoticeContentResponse>
}
