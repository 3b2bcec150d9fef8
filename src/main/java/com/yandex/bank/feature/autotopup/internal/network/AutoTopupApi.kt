/*
 * Declares the four Retrofit POST calls of auto top-up and the Moshi DTOs they exchange. The
 * settings feed the setup, and the typed fields are validated and then saved. The request id that
 * a successful save returns is what get_request_status asks about. Saving also carries
 * idempotency, operation and verification tokens as headers. A SECOND_FACTOR_REQUIRED answer
 * returns a token instead of ids. One fields DTO serves as the body of validate and is nested
 * inside the save request.
 */
package com.yandex.bank.feature.autotopup.internal.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.network.dto.AutoTopupMoneyDto
import com.yandex.bank.feature.autotopup.internal.network.dto.AutoTopupTypeRequestDto
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentMethodsResponse
import java.math.BigDecimal
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The auto top-ups of the user's accounts on the bank backend. */
internal interface AutoTopupApi {

    /**
     * Answers with the account, its payment methods, the preselected one and the settings of each
     * auto top-up type.
     */
    @POST("v1/auto_topup/get_settings")
    suspend fun getSettings(@Body body: AutoTopupSettingsRequest): Response<AutoTopupSettingsResponse>

    /**
     * Takes the same fields DTO as saving, so a check and a save describe the auto top-up alike.
     */
    @POST("v1/auto_topup/validate")
    suspend fun validate(@Body body: AutoTopupFieldsDto): Response<AutoTopupValidationResponse>

    /**
     * Retrofit leaves out any header whose value is null, so only the tokens actually given are
     * sent.
     */
    @POST("v1/auto_topup/save")
    suspend fun save(
        @Body body: AutoTopupSaveRequest,
        @Header("X-Idempotency-Token") idempotencyToken: String?,
        @Header("X-Operation-Id") operationId: String?,
        @Header("X-Verification-Token") verificationToken: String?,
    ): Response<AutoTopupSaveResponse>

    /**
     * The status comes back as a plain string, which the repository matches against SUCCESS and
     * PENDING.
     */
    @POST("v1/auto_topup/get_request_status")
    suspend fun getRequestStatus(@Body body: AutoTopupRequestStatusRequest): Response<AutoTopupRequestStatusResponse>
}

/**
 * Ids use snake_case JSON names; type, amount and threshold keep their Kotlin names.
 */
@JsonClass(generateAdapter = true)
internal data class AutoTopupSettingsRequest(
    @Json(name = "agreement_id") val agreementId: String?,
    @Json(name = "auto_topup_id") val autoTopupId: String?,
    val type: AutoTopupTypeRequestDto?,
    val amount: BigDecimal?,
    val threshold: BigDecimal?,
)

/** The settings of an account's auto top-up: the one it has, or a new one's proposed amounts. */
@JsonClass(generateAdapter = true)
internal data class AutoTopupSettingsResponse(
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "auto_topup_id") val autoTopupId: String?,
    val title: String,
    @Json(name = "save_button_text") val saveButtonText: String,
    @Json(name = "payment_methods") val paymentMethods: List<PaymentMethodsResponse.Method>,
    @Json(name = "selected_payment_method_id") val selectedPaymentMethodId: String?,
    @Json(name = "type_settings") val typeSettings: List<TypeSetting>,
) {
    /**
     * When money_fields is absent, the setup entity gets null for this type's inputs.
     */
    @JsonClass(generateAdapter = true)
    data class TypeSetting(
        val type: AutoTopupSetupEntity.AutoTopupType,
        val title: String,
        val selected: Boolean,
        @Json(name = "money_fields") val moneyFields: List<MoneyField>?,
    )

    /**
     * Names which input this is (amount or threshold) and carries its title, hint and optional
     * amount with currency.
     */
    @JsonClass(generateAdapter = true)
    data class MoneyField(val type: AutoTopupInputType, val field: AutoTopupMoneyDto)
}

/** An auto top-up's fields as the server checks and keeps them. */
@JsonClass(generateAdapter = true)
internal data class AutoTopupFieldsDto(
    @Json(name = "agreement_id") val agreementId: String,
    val type: AutoTopupSetupEntity.AutoTopupType?,
    val amount: BigDecimal?,
    val threshold: BigDecimal?,
    @Json(name = "payment_method_id") val paymentMethodId: String?,
)

/**
 * validation_id is required, and each error names the input it refers to.
 */
@JsonClass(generateAdapter = true)
internal data class AutoTopupValidationResponse(@Json(name = "validation_id") val validationId: String, val errors: List<Error>) {
    /**
     * [field] is AMOUNT or THRESHOLD, as in the setup's inputs.
     */
    @JsonClass(generateAdapter = true)
    data class Error(val field: AutoTopupInputType, val message: String)
}

/** Creates the account's auto top-up, or updates [autoTopupId]; [autoFund] says when it pays. */
@JsonClass(generateAdapter = true)
internal data class AutoTopupSaveRequest(
    @Json(name = "auto_topup_id") val autoTopupId: String?,
    val fields: AutoTopupFieldsDto,
    @Json(name = "auto_fund") val autoFund: Boolean?,
)

/** SUCCESS with the request and the auto top-up saved, SECOND_FACTOR_REQUIRED with its [token], or DENIED. */
@JsonClass(generateAdapter = true)
internal data class AutoTopupSaveResponse(
    val status: String,
    @Json(name = "request_id") val requestId: String?,
    @Json(name = "auto_topup_id") val autoTopupId: String?,
    val token: String?,
    val message: String?,
)

/**
 * The id is the requestId of a SUCCESS save answer.
 */
@JsonClass(generateAdapter = true)
internal data class AutoTopupRequestStatusRequest(@Json(name = "request_id") val requestId: String)

/** PENDING, SUCCESS, or FAILED with [message]. */
@JsonClass(generateAdapter = true)
internal data class AutoTopupRequestStatusResponse(val status: String, val message: String?)
