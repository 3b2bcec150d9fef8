/*
 * Declares the card calls under the pci/ paths: the ones whose bodies or answers hold the card
 * number, CVV, PIN or wallet payloads. get_details and set_pin each exist in v1 and v2. The v2
 * calls add a verification token and an operation id and get wrapped answers; the v1 calls answer
 * directly. Header names come from CardApi's companion.
 */
package com.yandex.bank.feature.card.internal.network

import com.yandex.bank.core.utils.dto.OldTwoFactorAuthResponse
import com.yandex.bank.core.utils.dto.TwoFactorAuthResponse
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.OPERATION_ID_HEADER
import com.yandex.bank.feature.card.internal.network.CardApi.Companion.VERIFICATION_TOKEN_HEADER
import com.yandex.bank.feature.card.internal.network.dto.BankCardDetailsRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardDetailsResponse
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetPinRequest
import com.yandex.bank.feature.card.internal.network.dto.BankCardSetPinResponse
import com.yandex.bank.feature.card.internal.network.dto.ClaimCardRequest
import com.yandex.bank.feature.card.internal.network.dto.ClaimCardResponseV2
import com.yandex.bank.feature.card.internal.network.dto.GetPreparedMirDataRequest
import com.yandex.bank.feature.card.internal.network.dto.GetPreparedMirDataResponse
import com.yandex.bank.feature.card.internal.network.dto.PrepareSamsungPayDataRequest
import com.yandex.bank.feature.card.internal.network.dto.PrepareSamsungPayDataResponse
import com.yandex.bank.sdk.network.Api.Companion.IDEMPOTENCY_TOKEN_HEADER
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The card methods that carry card numbers, CVV, PIN or wallet payloads. */
internal interface PciDssCardApi {

    /**
     * Sends the number and CVV with the agreement. Retrofit binds headers by annotation, not
     * position, but all three are Strings. A caller passing them in another method's order still
     * compiles and sends swapped values.
     */
    @POST("pci/v2/cards/claim")
    suspend fun claimCardV2(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Body request: ClaimCardRequest
    ): Result<TwoFactorAuthResponse<ClaimCardResponseV2>>

    /**
     * Takes no headers and returns the number and CVV directly.
     */
    @POST("pci/v1/cards/get_details")
    suspend fun getBankCardDetailsDepracated(@Body request: BankCardDetailsRequest): Result<BankCardDetailsResponse>

    /**
     * The answer is wrapped in OldTwoFactorAuthResponse, unlike the TwoFactorAuthResponse used by
     * the other wrapped calls here.
     */
    @POST("pci/v2/cards/get_details")
    suspend fun getBankCardDetails(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Body request: BankCardDetailsRequest
    ): Result<OldTwoFactorAuthResponse<BankCardDetailsResponse>>

    /**
     * Takes card, device and wallet ids and returns one card_detail string for the wallet.
     */
    @POST("pci/v1/cards/mirpay/prepare")
    suspend fun getPreparedMirData(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: GetPreparedMirDataRequest
    ): Result<GetPreparedMirDataResponse>

    /**
     * Returns one card_info_payload string for the wallet.
     */
    @POST("pci/v1/cards/samsungpay/prepare")
    suspend fun getCardSamsungPayData(
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: PrepareSamsungPayDataRequest
    ): Result<PrepareSamsungPayDataResponse>

    /**
     * The wrapped body is typed Any, so callers get no typed content beyond the wrapper itself.
     */
    @POST("pci/v2/cards/set_pin")
    suspend fun setBankCardPin(
        @Header(VERIFICATION_TOKEN_HEADER) verificationToken: String,
        @Header(OPERATION_ID_HEADER) operationId: String,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String,
        @Body request: BankCardSetPinRequest
    ): Result<TwoFactorAuthResponse<Any>>

    /**
     * Takes an idempotency token only. The answer is a SUCCESS or FAILED status, plus an optional
     * error with a code and a message.
     */
    @POST("pci/v1/cards/set_pin")
    suspend fun setBankCardPinDeprecated(
        @Body request: BankCardSetPinRequest,
        @Header(IDEMPOTENCY_TOKEN_HEADER) idempotencyToken: String
    ): Result<BankCardSetPinResponse>
}
