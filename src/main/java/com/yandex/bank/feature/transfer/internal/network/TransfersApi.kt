/*
 * Declares the Retrofit calls of a transfer by phone, each a POST with a JSON body. Each call
 * returns Retrofit's Response, which holds a non-2xx answer rather than throwing it. The request
 * types chain the calls: get_info yields the transfer_id that get_fee, get_banks,
 * get_suggested_banks and check_user_bank send; get_fee yields the offer_id both confirm variants
 * send; confirm_simplified may return a transfer_id that get_result takes. The bank check and the
 * two token-checked confirms carry an idempotency token header, and those confirms also carry a
 * verification token.
 */
package com.yandex.bank.feature.transfer.internal.network

import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.transfer.internal.network.dto.CheckUserBankRequest
import com.yandex.bank.feature.transfer.internal.network.dto.CheckUserBankResponse
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BanksResponse
import com.yandex.bank.feature.transfer.internal.network.dto.bank.GetAllBanksRequest
import com.yandex.bank.feature.transfer.internal.network.dto.bank.GetSuggestedBanksRequest
import com.yandex.bank.feature.transfer.internal.network.dto.fee.GetFeeRequest
import com.yandex.bank.feature.transfer.internal.network.dto.fee.GetFeeResponse
import com.yandex.bank.feature.transfer.internal.network.dto.info.GetTransferInfoRequest
import com.yandex.bank.feature.transfer.internal.network.dto.info.GetTransferInfoResponse
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResult
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.TransferResultWithId
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.ConfirmRequest
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.ConfirmResponse
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.confirm.simplified.ConfirmSimplifiedRequest
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.result.GetResultRequest
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.result.GetResultResponse
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The bank server's calls of a transfer by phone through the fast payment system (SBP). */
interface TransfersApi {

    /**
     * Gives the transfer_id later calls need, the optional min and max limits and whether SBP is
     * on; agreement and type go as plain strings.
     */
    @POST("v1/transfer/get_info")
    suspend fun getTransferInfo(@Body request: GetTransferInfoRequest): Response<GetTransferInfoResponse>

    /**
     * Prices an amount: an offer_id when it may be sent, otherwise an error text.
     */
    @POST("v1/transfer/get_fee")
    suspend fun getFee(@Body request: GetFeeRequest): Response<GetFeeResponse>

    @POST("v1/transfer/get_banks")
    suspend fun getAllBanks(@Body request: GetAllBanksRequest): Response<BanksResponse>

    @POST("v1/transfer/get_suggested_banks")
    suspend fun getSuggestedBanks(@Body request: GetSuggestedBanksRequest): Response<BanksResponse>

    /**
     * The idempotency token is passed per call, so the caller chooses when a check is resent under
     * the same token.
     */
    @POST("v1/transfer/check_user_bank")
    suspend fun checkUserBank(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: CheckUserBankRequest
    ): Response<CheckUserBankResponse>

    /**
     * Same path as confirm but with no token headers, and the answer is read as a bare
     * ConfirmResponse instead of the TwoFactorAuthResponse wrapper.
     */
    @POST("v1/transfer/confirm")
    suspend fun confirmWithout2fa(@Body request: ConfirmRequest): Response<ConfirmResponse>

    @POST("v1/transfer/confirm")
    suspend fun confirm(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Body request: ConfirmRequest
    ): Response<TwoFactorAuthResponse<TransferResult>>

    /**
     * Its request has no hmac and a nullable payer_id; the wrapped result may carry the
     * transfer_id get_result asks by.
     */
    @POST("v1/transfer/confirm_simplified")
    suspend fun confirmSimplified(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Body request: ConfirmSimplifiedRequest
    ): Response<TwoFactorAuthResponse<TransferResultWithId>>

    @POST("v1/transfer/get_result")
    suspend fun getStatus(@Body request: GetResultRequest): Response<GetResultResponse>

    /**
     * Only the verification header's name lives here; the idempotency header's name comes from the
     * SDK's Api companion.
     */
    private companion object {
        const val VERIFICATION_TOKEN_HEADER = "X-Verification-Token"
    }
}
