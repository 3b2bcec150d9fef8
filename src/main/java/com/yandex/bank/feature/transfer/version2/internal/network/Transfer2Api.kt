package com.yandex.bank.feature.transfer.version2.internal.network

import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.OPERATION_ID_HEADER
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.VERIFICATION_TOKEN_HEADER
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayEnrollRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayInfoDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.fpspay.FpsPayInfoRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitAutoPullRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitAutoPullResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitConfirmRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitGetResultRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitInfoResponse
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitTransferIdDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.TransferInfoMe2MeRequest
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The server's transfers (version 2): the SBPay enrolment of one of the user's accounts, and the me2me debit (a pull
 * into the user's account that another bank of theirs asks for) with the auto-pull permission it offers.
 */
internal interface Transfer2Api {
    @POST("v1/fps_pay/get_enroll_info")
    suspend fun getFpsPayInfo(@Body request: FpsPayInfoRequest): Result<DataWithStatusResponse<FpsPayInfoDto>>

    @POST("v1/fps_pay/enroll")
    suspend fun enrollFpsPay(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: FpsPayEnrollRequest
    ): Result<TwoFactorAuthResponse<Any>>

    @POST("v1/me2me/debit/get_info")
    suspend fun getMe2MeDebitTransferInfo(@Body request: TransferInfoMe2MeRequest): Result<DataWithStatusResponse<Me2MeDebitInfoResponse>>

    /** Sent again with the [operationId] and [verificationToken] of the second factor the server asked for. */
    @POST("v1/me2me/debit/confirm")
    suspend fun me2MeDebitConfirm(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?,
        @Header(OPERATION_ID_HEADER) operationId: String?,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Body request: Me2MeDebitConfirmRequest
    ): Result<TwoFactorAuthResponse<Me2MeDebitTransferIdDto>>

    @POST("v1/me2me/debit/get_result")
    suspend fun me2MeDebitGetResult(@Body request: Me2MeDebitGetResultRequest): Result<DataWithStatusResponse<Me2MeDebitResultDto>>

    @POST("v1/me2me/auto_pull/confirm")
    suspend fun me2MeDebitAutoPullPermissionConfirm(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?,
        @Header(OPERATION_ID_HEADER) operationId: String?,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Body request: Me2MeDebitAutoPullRequest
    ): Result<TwoFactorAuthResponse<Me2MeDebitAutoPullResultDto>>

    @POST("v1/me2me/auto_pull/delete")
    suspend fun me2MeDebitAutoPullPermissionDelete(
        @Body request: Me2MeDebitAutoPullRequest
    ): Result<DataWithStatusResponse<Me2MeDebitAutoPullResultDto>>
}
