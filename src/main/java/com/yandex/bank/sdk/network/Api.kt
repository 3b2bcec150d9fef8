/*
 * Declares the bank backend's calls for Retrofit: each is a POST with a JSON body, at a path
 * relative to the base URL the Retrofit instance is built with. Most calls return Response<T>,
 * which callers pass through apiCall so that an error code, an empty body or a thrown exception
 * becomes a failed Result. The three change-phone calls return Result directly, so they depend on
 * ResultCallAdapterFactory to build that Result and on ResultRetrofit to hand it back boxed. Calls
 * that create or confirm something also send an idempotency token header.
 */
package com.yandex.bank.sdk.network

import com.yandex.bank.sdk.network.dto.AgreementsResponse
import com.yandex.bank.sdk.network.dto.BalanceRequest
import com.yandex.bank.sdk.network.dto.BalanceResponse
import com.yandex.bank.sdk.network.dto.BindCardToTrustRequest
import com.yandex.bank.sdk.network.dto.UserInfoDto
import com.yandex.bank.sdk.network.dto.topup.TopupNoticeContentRequest
import com.yandex.bank.sdk.network.dto.topup.TopupNoticeContentResponse
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentMethodsResponse
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentResponse
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentStatusRequest
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentStatusResponse
import com.yandex.bank.sdk.screens.replenish.data.network.SuggestsResponse
import com.yandex.bank.sdk.screens.replenish.data.network.TopupInfoRequest
import com.yandex.bank.sdk.screens.replenish.data.network.TopupInfoResponse
import com.yandex.bank.sdk.screens.replenish.data.network.TopupPayRequest
import com.yandex.bank.sdk.screens.replenish.data.network.TopupPayResponse
import com.yandex.bank.sdk.screens.replenish.data.network.TopupPaymentRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The bank backend, relative to the SDK environment's base URL.
 */
internal interface Api {

    /**
     * The default empty map goes out as an empty JSON object body; the answer lists the user's
     * agreements.
     */
    @POST("v1/agreements/get")
    suspend fun getAgreements(@Body body: Map<String, String> = emptyMap()): Response<AgreementsResponse>

    /**
     * The answer holds the balance plus optional plus and cashback amounts; toBalanceEntity turns
     * the missing ones into zero.
     */
    @POST("v1/balance/get")
    suspend fun balance(@Body body: BalanceRequest): Response<BalanceResponse>

    /**
     * A null token leaves the header out, since Retrofit skips null header values. The answer is
     * read as Unit, so toResult sees a non-null body and any 2xx answer counts as success.
     */
    @POST("v1/cards/bind_to_trust")
    suspend fun bindCardToTrust(
        @Body body: BindCardToTrustRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<Unit>

    companion object {
        const val IDEMPOTENCY_TOKEN_HEADER = "X-Idempotency-Token"
    }

    // Registration: the application, its phone's code and its status.
    @POST("v1/registration/create_application")
    suspend fun createApplication(@Body body: com.yandex.bank.sdk.common.repositiories.applications.CreateApplicationRequest): Response<com.yandex.bank.sdk.common.repositiories.applications.CreatedApplication>

    /**
     * Asks for a code for an application; if the answer omits them, codeLength falls back to 6 and
     * seconds to 0.
     */
    @POST("v1/registration/send_code")
    suspend fun sendCode(@Body body: com.yandex.bank.sdk.network.dto.ApplicationSendCodeRequest): Response<com.yandex.bank.sdk.network.dto.ApplicationSendCodeResponse>

    /**
     * As with the other calls that take a token, a null idempotencyToken sends no header.
     */
    @POST("v1/registration/submit_code")
    suspend fun submitCode(
        @Body body: com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeResponse>

    /**
     * Polls the registration's status, given as a plain string with optional texts and a link.
     */
    @POST("v1/registration/get_status")
    suspend fun getRegistrationStatus(@Body body: com.yandex.bank.sdk.network.dto.ApplicationStatusRequest): Response<com.yandex.bank.sdk.network.dto.RegistrationApplicationStatusResponse>

    /**
     * Takes the same request as v1, but the answer is wrapped in DataWithStatusResponse; its
     * status is an object holding a value string, and it adds an image and buttons.
     */
    @POST("v2/registration/get_status")
    suspend fun getRegistrationStatusV2(@Body body: com.yandex.bank.sdk.network.dto.ApplicationStatusRequest): Response<com.yandex.bank.core.utils.dto.DataWithStatusResponse<com.yandex.bank.sdk.network.dto.RegistrationApplicationStatusResponseV2>>

    /**
     * The request names the agreement and gives the amount, currency and deposit type of the
     * planned top-up.
     */
    @POST("v1/topup/get_notice_content")
    suspend fun getTopupNoticeContent(@Body body: TopupNoticeContentRequest): Response<TopupNoticeContentResponse>

    /**
     * Sends an empty body; the answer carries the identification status and the phone.
     */
    @POST("v1/user/get_info")
    suspend fun getUserInfo(@Body body: Map<String, String> = emptyMap()): Response<UserInfoDto>

    @POST("v1/topup/get_info")
    suspend fun getTopupInfo(@Body body: TopupInfoRequest): Response<TopupInfoResponse>

    @POST("v1/topup/get_suggests")
    suspend fun replenishSuggests(@Body body: Map<String, String> = emptyMap()): Response<SuggestsResponse>

    @POST("v1/topup/get_payment_methods")
    suspend fun paymentMethodsList(@Body body: Map<String, String> = emptyMap()): Response<PaymentMethodsResponse>

    /**
     * Of the topup calls, this is the only one that takes an idempotency token, and the header is
     * dropped when the token is null.
     */
    @POST("v1/topup/create_payment")
    suspend fun createTopupPayment(
        @Body body: TopupPaymentRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<PaymentResponse>

    /**
     * Unlike create_payment, this sends no token header.
     */
    @POST("v1/topup/pay")
    suspend fun payTopup(@Body body: TopupPayRequest): Response<TopupPayResponse>

    @POST("v1/topup/get_payment_status")
    suspend fun getTopupPaymentStatus(@Body body: PaymentStatusRequest): Response<PaymentStatusResponse>

    /**
     * Unlike the other map-bodied calls, this one has no default, so callers must pass the map.
     */
    @POST("v1/stories/get")
    suspend fun getStories(@Body body: Map<String, String?>): Response<com.yandex.bank.core.stories.dto.StoriesResponse>

    // Simplified identification (the account upgrade): the application with its form, its draft, the form sent, its status.
    @POST("v1/simplified_identification/create_application")
    suspend fun createSimplifiedIdApplication(@Body body: Map<String, String> = emptyMap()): Response<com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdApplicationResponse>

    /**
     * Saves the form as a draft without submitting it; it sends no token, and no answer body is
     * read.
     */
    @POST("v1/simplified_identification/save_draft")
    suspend fun setSimplifiedIdentificationDraftForm(@Body body: com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdApplicationFormRequest): Response<Unit>

    /**
     * Submits the same request type that the draft call saves, with the token header left out when
     * null.
     */
    @POST("v1/simplified_identification/submit")
    suspend fun submitSimplifiedIdApplicationForm(
        @Body body: com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdApplicationFormRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String?
    ): Response<Unit>

    /**
     * Uses the same request type as the registration status calls.
     */
    @POST("v1/simplified_identification/get_status")
    suspend fun getSimplifiedIdStatusLong(@Body body: com.yandex.bank.sdk.network.dto.ApplicationStatusRequest): Response<com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdStatusResponse>

    /**
     * Asks the server for an INN from the person's data; the inn in the answer may be null.
     */
    @POST("v1/simplified_identification/get_inn")
    suspend fun getInn(@Body body: com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdInnRequest): Response<com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdInnResponse>

    // The phone change: a code sent to the new phone, its check, and how the change stands.
    @POST("v1/change_phone/send_code")
    suspend fun changePhoneSendCode(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSendCodeRequest
    ): Result<com.yandex.bank.core.utils.dto.DataWithStatusResponse<com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSendCodeResponse>>

    /**
     * Returns Result like its neighbours, so it needs the Result call adapter; the body reuses the
     * registration's ApplicationSubmitCodeRequest.
     */
    @POST("v1/change_phone/submit_code")
    suspend fun changePhoneSubmitCode(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: com.yandex.bank.sdk.network.dto.ApplicationSubmitCodeRequest
    ): Result<com.yandex.bank.core.utils.dto.DataWithStatusResponse<com.yandex.bank.sdk.network.dto.changephone.ChangePhoneSubmitCodeResponse>>

    /**
     * This is the only change-phone call without a token header.
     */
    @POST("v1/change_phone/get_application_status")
    suspend fun changePhoneGetApplicationStatus(
        @Body changePhoneApplicationStatusRequest: com.yandex.bank.sdk.network.dto.changephone.ChangePhoneApplicationStatusRequest
    ): Result<com.yandex.bank.core.utils.dto.DataWithStatusResponse<com.yandex.bank.sdk.network.dto.changephone.ChangePhoneApplicationStatusResponse>>
}
