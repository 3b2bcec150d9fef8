/*
 * Declares the Retrofit endpoints of QR payments, each a POST with a JSON body whose reply comes
 * back wrapped in a Result. The request types tie the calls together: CheckPaymentDto yields the
 * check_id that the v3 confirm body needs, and QrPaymentResultDto yields the payment_id that
 * getResult asks about. Most calls carry an idempotency token header, and the confirm calls also
 * carry the operation id and an optional verification token.
 */
package com.yandex.bank.feature.qr.payments.internal.network

import com.yandex.bank.feature.qr.payments.internal.network.dto.delete.DeleteSubscriptionRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.delete.DeleteSubscriptionResponse
import com.yandex.bank.feature.qr.payments.internal.network.dto.list.GetSubscriptionsRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.list.GetSubscriptionsResponse
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.feature.qr.payments.internal.network.dto.check.CheckPaymentDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.check.CheckPaymentRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoDtoV3
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoResponseV2
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.GetPaymentInfoV3Request
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.OPERATION_ID_HEADER
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.VERIFICATION_TOKEN_HEADER
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentConfirmVersion2Request
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentConfirmVersion3Request
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentResultDto
import com.yandex.bank.feature.qr.payments.internal.network.dto.result.GetResultRequest
import com.yandex.bank.feature.qr.payments.internal.network.dto.result.GetResultResponse
import com.yandex.bank.feature.qr.payments.internal.network.dto.SubscriptionResult
import com.yandex.bank.feature.qr.payments.internal.network.dto.subscription.SubscriptionConfirmVersion2Request
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The server's QR payments: what a scanned code asks for, the check of an amount, its payment, and the subscriptions. */
internal interface QrPaymentsApi {
    /**
     * The body's agreement id may be null to cover all the user's accounts.
     */
    @POST("v1/qr/get_subscriptions")
    suspend fun getSubscriptions(@Body request: GetSubscriptionsRequest): Result<GetSubscriptionsResponse>

    @POST("v1/qr/delete_subscription")
    suspend fun deleteSubscription(@Body request: DeleteSubscriptionRequest): Result<DeleteSubscriptionResponse>

    /**
     * Older read of a scanned link. Its reply is a status with separate success and failure
     * payloads rather than the common DataWithStatusResponse envelope.
     */
    @POST("v2/qr/get_payment_info")
    suspend fun getPaymentInfoV2(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: GetPaymentInfoRequest
    ): Result<GetPaymentInfoResponseV2>

    /**
     * Newer read of the link, keyed by the scan id instead of a source string, with the account
     * optional. Its reply can describe either an SBP code or a Sber code.
     */
    @POST("v3/qr/get_payment_info")
    suspend fun getPaymentInfoV3(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: GetPaymentInfoV3Request
    ): Result<DataWithStatusResponse<GetPaymentInfoDtoV3>>

    /**
     * Asks the server to approve an amount before paying. A null check_id in the reply leaves
     * nothing to put into the v3 confirm request, which requires one.
     */
    @POST("v1/qr/check_payment")
    suspend fun checkPayment(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: CheckPaymentRequest
    ): Result<DataWithStatusResponse<CheckPaymentDto>>

    /**
     * Retrofit leaves a header out when its value is null, so a call without a verification token
     * sends no VERIFICATION_TOKEN_HEADER at all.
     */
    @POST("v2/qr/payment_confirm")
    suspend fun paymentConfirmVersion2(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Body request: QrPaymentConfirmVersion2Request
    ): Result<TwoFactorAuthResponse<QrPaymentResultDto>>

    /**
     * Same headers as version 2; the body adds the check_id from checkPayment.
     */
    @POST("v3/qr/payment_confirm")
    suspend fun paymentConfirmVersion3(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Body request: QrPaymentConfirmVersion3Request
    ): Result<TwoFactorAuthResponse<QrPaymentResultDto>>

    /**
     * Reads the outcome of a confirmed payment by its payment_id, with the result nested under
     * payment_result.
     */
    @POST("v1/qr/get_result")
    suspend fun getResult(@Body request: GetResultRequest): Result<GetResultResponse>

    /**
     * Same request as getResult, with the result in the common status envelope instead.
     */
    @POST("v3/qr/get_result")
    suspend fun getResultV3(@Body request: GetResultRequest): Result<DataWithStatusResponse<QrPaymentResultDto>>

    /**
     * Confirms a subscription with the same three headers as the payment confirm calls.
     */
    @POST("v2/qr/subscription_confirm")
    suspend fun subscriptionConfirmVersion2(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String?,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Body request: SubscriptionConfirmVersion2Request
    ): Result<TwoFactorAuthResponse<SubscriptionResult>>
}
