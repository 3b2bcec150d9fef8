/*
 * Declares Retrofit endpoints; each is a suspend POST with a DTO body and a reply wrapped in
 * Result. Lookups and result reads return DataWithStatusResponse. The enrolment, the confirmations
 * and the auto-pull confirmation return TwoFactorAuthResponse and take a nullable verification
 * token header. Every call that creates, checks or confirms something, except the auto-pull
 * delete, carries an idempotency token header. The header names come from the companion objects of
 * CardApi and of the SDK's Api, so these calls share their header keys.
 */
package com.yandex.bank.feature.transfer.version2.internal.network

import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.OPERATION_ID_HEADER
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.VERIFICATION_TOKEN_HEADER
import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckAccountBicDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckAccountBicRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.CheckTransferDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GetBanksByBicDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.GetBanksByBicRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmResponseDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferConfirmVersion2Request
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferGetResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferGetResultRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransfersPageDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransfersPageRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetAllBanksRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetBanksResponseDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.bank.GetSuggestedBanksRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.check.BankCheckResultDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.check.CheckUserBankRequest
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
 * The server's transfers (version 2): the transfer form's page, its receivers' banks and requisites checks, a transfer's
 * check, confirmation (past a second factor) and result, the SBPay enrolment of one of the user's accounts, and the
 * me2me debit (a pull into the user's account that another bank of theirs asks for) with the auto-pull permission it offers.
 */
internal interface Transfer2Api {
    /**
     * Only a read: it sends no idempotency or verification header.
     */
    @POST("v1/fps_pay/get_enroll_info")
    suspend fun getFpsPayInfo(@Body request: FpsPayInfoRequest): Result<DataWithStatusResponse<FpsPayInfoDto>>

    /**
     * verificationToken is nullable, so this call can go out before any second factor is passed,
     * while the idempotency token is required. Its reply carries no typed payload (Any).
     */
    @POST("v1/fps_pay/enroll")
    suspend fun enrollFpsPay(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: FpsPayEnrollRequest
    ): Result<TwoFactorAuthResponse<Any>>

    /**
     * Fetches the transfer form that TransfersPageRequest describes, with its agreements and
     * buttons.
     */
    @POST("v1/transfers/get_page")
    suspend fun transferMainDataCall(@Body request: TransfersPageRequest): Result<DataWithStatusResponse<TransfersPageDto>>

    /**
     * The only bank lookup that carries an idempotency token header; it is required here.
     */
    @POST("v1/transfers/check_user_bank")
    suspend fun checkUserBank(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: CheckUserBankRequest
    ): Result<DataWithStatusResponse<BankCheckResultDto>>

    /**
     * Both bank lists reply with the same GetBanksResponseDto and differ only in their request and
     * path.
     */
    @POST("v1/transfers/get_banks")
    suspend fun getAllBanks(@Body request: GetAllBanksRequest): Result<DataWithStatusResponse<GetBanksResponseDto>>

    @POST("v1/transfers/get_suggested_banks")
    suspend fun getSuggestedBanks(@Body request: GetSuggestedBanksRequest): Result<DataWithStatusResponse<GetBanksResponseDto>>

    /**
     * Both the banks and the errorHint of the reply are nullable.
     */
    @POST("v1/transfers/get_banks_by_bic")
    suspend fun getBanksByBic(@Body request: GetBanksByBicRequest): Result<DataWithStatusResponse<GetBanksByBicDto>>

    /**
     * Checks an account number and a BIC together; the reply holds a separate nullable error for
     * each.
     */
    @POST("v1/transfers/check_account_bic")
    suspend fun checkAccountBic(@Body request: CheckAccountBicRequest): Result<DataWithStatusResponse<CheckAccountBicDto>>

    /**
     * Checks a transfer before it is confirmed. The reply's checkId is required, and
     * transferAllowed tells whether the transfer may go on.
     */
    @POST("v1/transfers/check")
    suspend fun checkTransfer(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: TransferRequest
    ): Result<DataWithStatusResponse<CheckTransferDto>>

    /**
     * The header order here is verification token, idempotency token, operation id. The me2me
     * calls below use idempotency, operation id, verification instead, so a caller passing them by
     * position must follow each signature.
     */
    @POST("v1/transfers/confirm")
    suspend fun transferConfirm(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String?,
        @Body request: TransferConfirmRequest
    ): Result<TwoFactorAuthResponse<TransferConfirmResponseDto>>

    /** [transferConfirm] with the request's hmac. */
    @POST("v2/transfers/confirm")
    suspend fun transferConfirmVersion2(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String?,
        @Body request: TransferConfirmVersion2Request
    ): Result<TwoFactorAuthResponse<TransferConfirmResponseDto>>

    /**
     * Its request names the transfer by request_id, the same key that TransferConfirmResponseDto
     * carries.
     */
    @POST("v1/transfers/get_result")
    suspend fun transferGetResult(@Body request: TransferGetResultRequest): Result<DataWithStatusResponse<TransferGetResultDto>>

    /**
     * A read of a me2me debit before confirmation; it sends no headers.
     */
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

    /**
     * Reads a me2me debit's result; like the other result call, it sends no headers.
     */
    @POST("v1/me2me/debit/get_result")
    suspend fun me2MeDebitGetResult(@Body request: Me2MeDebitGetResultRequest): Result<DataWithStatusResponse<Me2MeDebitResultDto>>

    /**
     * Unlike transferConfirm, the idempotency token is nullable here as well.
     */
    @POST("v1/me2me/auto_pull/confirm")
    suspend fun me2MeDebitAutoPullPermissionConfirm(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?,
        @Header(OPERATION_ID_HEADER) operationId: String?,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Body request: Me2MeDebitAutoPullRequest
    ): Result<TwoFactorAuthResponse<Me2MeDebitAutoPullResultDto>>

    /**
     * Deleting an auto-pull permission sends no header at all and replies with
     * DataWithStatusResponse, not TwoFactorAuthResponse.
     */
    @POST("v1/me2me/auto_pull/delete")
    suspend fun me2MeDebitAutoPullPermissionDelete(
        @Body request: Me2MeDebitAutoPullRequest
    ): Result<DataWithStatusResponse<Me2MeDebitAutoPullResultDto>>
}
