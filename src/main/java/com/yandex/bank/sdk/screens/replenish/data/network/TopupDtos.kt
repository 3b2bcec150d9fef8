package com.yandex.bank.sdk.screens.replenish.data.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.network.dto.topup.TopupValueDto
import applications.PollingAnswer
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class MoneyDto(val amount: BigDecimal, val currency: String)

/** The limits of a top-up of the account [agreementId] in [currency]; [value] is what a link asked for. */
@JsonClass(generateAdapter = true)
data class TopupInfoRequest(
    @Json(name = "agreement_id") val agreementId: String,
    val currency: String,
    val value: TopupValueDto?,
)

@JsonClass(generateAdapter = true)
data class TopupInfoResponse(
    @Json(name = "min_limit") val minLimit: Limit?,
    @Json(name = "max_limit") val maxLimit: Limit?,
    @Json(name = "default_value") val defaultValue: MoneyDto?,
    val widgets: List<WidgetDto>?,
) {
    @JsonClass(generateAdapter = true)
    data class Limit(val money: MoneyDto, val description: String)
}

@JsonClass(generateAdapter = true)
data class WidgetDto(
    val title: String,
    val description: String?,
    @Json(name = "action_type") val actionType: String,
    val action: String?,
    val limit: MoneyDto?,
)

/** The cards the user may top the account up from, and the banks of the user's accounts that SBP may pull from. */
@JsonClass(generateAdapter = true)
data class PaymentMethodsResponse(val methods: List<Method>, val banks: List<Bank>? = null) {
    @JsonClass(generateAdapter = true)
    data class Bank(@Json(name = "bank_id") val bankId: String, val title: String)

    @JsonClass(generateAdapter = true)
    data class Method(
        val id: String,
        @Json(name = "card_id") val cardId: String,
        val title: String,
        @Json(name = "issuer_id") val issuerId: String?,
    )
}

/** A top-up of [money] into the account [agreementId]. */
@JsonClass(generateAdapter = true)
data class TopupPaymentRequest(@Json(name = "agreement_id") val agreementId: String, val money: MoneyDto)

/** The top-up created: its id, and the token its payment is made with. */
@JsonClass(generateAdapter = true)
data class PaymentResponse(@Json(name = "payment_id") val paymentId: String, @Json(name = "purchase_token") val purchaseToken: String)

/** Pays the top-up of [purchaseToken] with the method [paymentMethodId]. */
@JsonClass(generateAdapter = true)
data class TopupPayRequest(@Json(name = "purchase_token") val purchaseToken: String, @Json(name = "payment_method_id") val paymentMethodId: String)

/** The payment under way; [redirect3dsUrl] is the page where the payer confirms it, when the card's bank checks it. */
@JsonClass(generateAdapter = true)
data class TopupPayResponse(@Json(name = "redirect_3ds_url") val redirect3dsUrl: String?)

@JsonClass(generateAdapter = true)
data class PaymentStatusRequest(@Json(name = "payment_id") val paymentId: String)

/** Where a top-up stands; a failed one says why, a finished one may offer to set up auto top-up. */
@JsonClass(generateAdapter = true)
data class PaymentStatusResponse(
    val status: Status,
    val money: MoneyDto,
    val message: String?,
    @Json(name = "auto_topup_offer") val autoTopupOffer: com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto? = null,
) : PollingAnswer {
    enum class Status { CREATED, PROCESSING, SUCCESS, FAILED }

    override val isFinal: Boolean get() = status == Status.SUCCESS || status == Status.FAILED

    override val failure: Throwable? get() = if (status == Status.FAILED) IllegalStateException(message ?: "Payment failed") else null
}

/** The amounts suggested for a top-up, with the hint under them and the hints by card issuer. */
@JsonClass(generateAdapter = true)
data class SuggestsResponse(val suggests: List<Suggest>, val hint: String?, val hints: Map<String, Hint>?) {
    @JsonClass(generateAdapter = true)
    data class Suggest(val money: Money, val plus: MoneyDto?)

    @JsonClass(generateAdapter = true)
    data class Money(val amount: BigDecimal, val currency: String, @Json(name = "formatted_balance") val formattedBalance: String)

    @JsonClass(generateAdapter = true)
    data class Hint(val hint: String?, val action: String?, @Json(name = "fee_notice") val feeNotice: FeeNotice?)

    @JsonClass(generateAdapter = true)
    data class FeeNotice(
        val image: String?,
        @Json(name = "themed_image") val themedImage: com.yandex.bank.core.common.data.network.dto.Themes<String>?,
        val title: String,
        val description: String,
        val items: List<String>?,
        val button: Button,
    )

    @JsonClass(generateAdapter = true)
    data class Button(val text: String, val action: String?, val payload: Payload?)

    @JsonClass(generateAdapter = true)
    data class Payload(
        @Json(name = "account_name") val accountName: String?,
        @Json(name = "bank_id") val bankId: String?,
        @Json(name = "bank_image") val bankImage: String?,
        @Json(name = "bank_image_themed") val bankImageThemed: com.yandex.bank.core.common.data.network.dto.Themes<String>?,
    )
}
