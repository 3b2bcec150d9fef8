/*
 * Moshi bodies of the payment check. The request names the code link, the scan, the account and
 * the amount. The reply says whether that payment is allowed and what the amount screen may show
 * with it.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.check

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.transfer.utils.domain.dto.UnconditionalLimitWidgetDto

/** Asks whether [amount] may be paid by the scanned code from the account [agreementId]. */
@JsonClass(generateAdapter = true)
internal data class CheckPaymentRequest(
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "amount") val amount: Money,
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "qrc_scan_id") val qrcScanId: String
)

/**
 * Reply of checkPayment. isPaymentAllowed is the only non-null field, so a reply without it fails
 * to parse, while every other part may be absent.
 */
@JsonClass(generateAdapter = true)
internal data class CheckPaymentDto(
    @Json(name = "cashback") val cashback: CashbackDto?,
    @Json(name = "check_id") val checkId: String?,
    @Json(name = "limit_widget") val limitWidget: UnconditionalLimitWidgetDto?,
    @Json(name = "tooltip") val tooltip: TooltipDto?,
    @Json(name = "is_payment_allowed") val isPaymentAllowed: Boolean
) {
    /**
     * All texts are required; only the image may be missing.
     */
    @JsonClass(generateAdapter = true)
    data class CashbackDto(
        @Json(name = "label") val label: String,
        @Json(name = "amount") val amount: String,
        @Json(name = "title") val title: String,
        @Json(name = "image") val image: Themes<String>?
    )

    /**
     * Only title is required; the action, its text and its image may each be missing.
     */
    @JsonClass(generateAdapter = true)
    data class TooltipDto(
        @Json(name = "title") val title: String,
        @Json(name = "action") val action: String?,
        @Json(name = "action_text") val actionText: String?,
        @Json(name = "action_image") val actionImage: Themes<String>?
    )
}
