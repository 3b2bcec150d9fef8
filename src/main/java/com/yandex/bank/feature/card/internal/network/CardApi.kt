/*
 * Declares the card feature's backend calls as Retrofit suspend methods, each of which POSTs a
 * JSON body and returns a Result. The get_ reads take only a body; every other method here also
 * sends an idempotency token header. createApplication, setBankCardStatus and setPeriodLimits also
 * send a verification token, and createApplication sends an operation id as well. The header names
 * live in the companion, and PciDssCardApi imports them too.
 */
package com.yandex.bank.feature.card.internal.network

import com.yandex.bank.core.utils.dto.DataResponse
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.core.utils.dto.SecondAuthorizationResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.api.dto.CardClaimingStatusRequest
import com.yandex.bank.feature.card.api.dto.CardClaimingStatusResponse
import com.yandex.bank.feature.card.internal.network.dto.BankCardPublicInfoRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardPublicInfoResponse
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetStatusRequest
import com.yandex.bank.feature.card.internal.network.dto.CardClaimingStaticInfoRequest
import com.yandex.bank.feature.card.internal.network.dto.CardClaimingStaticInfoResponse
import com.yandex.bank.feature.card.internal.network.dto.CardRenameRequest
import com.yandex.bank.feature.card.internal.network.dto.CardSubmitRequest
import com.yandex.bank.feature.card.internal.network.dto.CreateApplicationRequest
import com.yandex.bank.feature.card.internal.network.dto.CreateApplicationResponse
import com.yandex.bank.feature.card.internal.network.dto.CreateIssueApplicationResponse
import com.yandex.bank.feature.card.internal.network.dto.GetApplicationStatusRequest
import com.yandex.bank.feature.card.internal.network.dto.GetApplicationStatusResponse
import com.yandex.bank.feature.card.internal.network.dto.GetCardCarouselRequest
import com.yandex.bank.feature.card.internal.network.dto.GetCardCarouselResponse
import com.yandex.bank.feature.card.internal.network.dto.GetPeriodLimitsRequest
import com.yandex.bank.feature.card.internal.network.dto.GetPeriodLimitsResponse
import com.yandex.bank.feature.card.internal.network.dto.SetPeriodLimitsRequest
import com.yandex.bank.feature.card.internal.network.dto.SetPeriodLimitsResponse
import com.yandex.bank.feature.card.internal.network.dto.SendTrackCodeRequest
import com.yandex.bank.feature.card.internal.network.dto.SendTrackCodeResponse
import com.yandex.bank.feature.card.internal.network.dto.VerifyTrackCodeRequest
import com.yandex.bank.feature.card.internal.network.dto.VerifyTrackCodeResponse
import com.yandex.bank.feature.divkit.api.dto.DivScreenDto
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The bank backend's card methods. */
internal interface CardApi {

    /**
     * The body defaults to an empty map, which is sent as an empty JSON object. The answer holds
     * the new application id and its agreement text.
     */
    @POST("v1/cards/issue/create_application")
    suspend fun createIssueApplication(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body body: Map<String, String> = emptyMap()
    ): Result<CreateIssueApplicationResponse>

    /**
     * Submits the application under its agreement. Only success or failure comes back, as
     * Result<Unit>.
     */
    @POST("v1/cards/issue/submit")
    suspend fun submitCardIssue(
        @Body request: CardSubmitRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Result<Unit>

    /**
     * The answer sits inside the OldDataWithStatusResponse envelope, and its status is PROCESSING,
     * SUCCESS or FAILED.
     */
    @POST("v1/cards/application/get_status")
    suspend fun getApplicationStatus(
        @Body request: GetApplicationStatusRequest
    ): Result<OldDataWithStatusResponse<GetApplicationStatusResponse>>

    /**
     * Needs an operation id, a verification token and an idempotency token. The answer comes
     * wrapped in TwoFactorAuthResponse rather than as a bare CreateApplicationResponse.
     */
    @POST("v1/cards/application/create")
    suspend fun createApplication(
        @Body request: CreateApplicationRequest,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Result<TwoFactorAuthResponse<CreateApplicationResponse>>

    /**
     * Returns a title and a description for claiming a card under the given agreement.
     */
    @POST("v1/cards/claiming/get_static_info")
    suspend fun getCardClaimingStaticInfo(@Body request: CardClaimingStaticInfoRequest): Result<CardClaimingStaticInfoResponse>

    /** How the claim of a card (its activation) that made [CardClaimingStatusRequest.applicationId] went. */
    @POST("v1/cards/claiming/get_status")
    suspend fun getCardClaimingStatus(@Body request: CardClaimingStatusRequest): Result<CardClaimingStatusResponse>

    /**
     * Returns a DivScreenDto screen description inside DataResponse. Note that the request's key
     * is trust_card_id, not card_id.
     */
    @POST("v1/cards/get_rename_screen")
    suspend fun getCardRenameScreen(@Body request: CardRenameRequest): Result<DataResponse<DivScreenDto>>

    /**
     * Returns only the status, last digits and expiry of each card. The full number and CVV come
     * only through PciDssCardApi.
     */
    @POST("v1/cards/get_public_info")
    suspend fun getBankCardPublicInfo(@Body request: BankCardPublicInfoRequest): Result<BankCardPublicInfoResponse>

    /**
     * Each card in the answer has an id, optional title and subtitle, settings rows and a product
     * type, all inside DataWithStatusResponse.
     */
    @POST("v1/cards/get_carousel")
    suspend fun getCardCarousel(@Body request: GetCardCarouselRequest): Result<DataWithStatusResponse<GetCardCarouselResponse>>

    /**
     * CardSecondFactorInteractor.requestOtp calls this with a token keyed by the track id.
     */
    @POST("v1/authorization/send_code")
    suspend fun sendTrackCode(
        @Body request: SendTrackCodeRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Result<SendTrackCodeResponse>

    /**
     * CardSecondFactorInteractor.validateOtp calls this with a token keyed by the track id and
     * code. A mismatch reports how many attempts are left.
     */
    @POST("v1/authorization/verify_code")
    suspend fun verifyTrackCode(
        @Body request: VerifyTrackCodeRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Result<VerifyTrackCodeResponse>

    /**
     * Sends the new BankCardStatusEntity together with a verification token; the answer is a
     * SecondAuthorizationResponse.
     */
    @POST("v1/cards/set_status")
    suspend fun setBankCardStatus(
        @Body request: BankCardSetStatusRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String
    ): Result<SecondAuthorizationResponse>

    /**
     * Returns one limit per period, each with its setting key, texts, optional default and
     * currency, and the hints for typed amounts.
     */
    @POST("v1/cards/get_period_limits")
    suspend fun getPeriodLimitsInfo(@Body request: GetPeriodLimitsRequest): Result<GetPeriodLimitsResponse>

    /**
     * Changes one limit, chosen by setting_key. The answer is SUCCESS, FAILED or PROCESSING, with
     * an error text when the change is refused.
     */
    @POST("v1/cards/set_period_limits")
    suspend fun setPeriodLimits(
        @Body request: SetPeriodLimitsRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String
    ): Result<TwoFactorAuthResponse<SetPeriodLimitsResponse>>

    companion object {
        // Used for both CardApi and PciDssCardApi headers, so changing it affects both interfaces.
        const val OPERATION_ID_HEADER = "X-Operation-Id"
        // Used for both CardApi and PciDssCardApi headers, so changing it affects both interfaces.
        const val VERIFICATION_TOKEN_HEADER = "X-Verification-Token"
    }
}
