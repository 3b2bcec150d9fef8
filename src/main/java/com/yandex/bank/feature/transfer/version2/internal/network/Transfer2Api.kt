package com.yandex.bank.feature.transfer.version2.internal.network

import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.VERIFICATION_TOKEN_HEADER
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayEnrollRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayInfoDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayInfoRequest
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The server's transfers (version 2): the SBPay enrolment of one of the user's accounts. */
internal interface Transfer2Api {
    @POST("v1/fps_pay/get_enroll_info")
    suspend fun getFpsPayInfo(@Body request: FpsPayInfoRequest): Result<DataWithStatusResponse<FpsPayInfoDto>>

    @POST("v1/fps_pay/enroll")
    suspend fun enrollFpsPay(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: FpsPayEnrollRequest
    ): Result<TwoFactorAuthResponse<Any>>
}
