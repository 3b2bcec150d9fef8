/*
 * Moshi bodies for reading a scanned QR link, in two versions. Version 2 sends a source string and
 * gets back a status with success data or failure data. Version 3 sends the scan id, may leave the
 * account out, and gets a payload with separate SBP and Sber parts distinguished by qrc_type.
 * Inside an SBP code, a second qrc_type tells a payment from a subscription.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.sdk.screens.replenish.data.network.WidgetDto

/** What a scanned QR link asks for, as the server reads it; `source` is the scan. */
@JsonClass(generateAdapter = true)
internal data class GetPaymentInfoRequest(
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "source") val source: String
)

/**
 * Unlike the v2 request, the account may be null, and the scan id replaces source.
 */
@JsonClass(generateAdapter = true)
internal data class GetPaymentInfoV3Request(
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "agreement_id") val agreementId: String?,
    @Json(name = "qrc_scan_id") val qrcScanId: String
)

/**
 * The JSON key data is read into successData. Both payloads are nullable, so a reader checks
 * status and then the matching field.
 */
@JsonClass(generateAdapter = true)
internal data class GetPaymentInfoResponseV2(
    @Json(name = "status") val status: Status,
    @Json(name = "data") val successData: QrInfoDto?,
    @Json(name = "fail_data") val failData: FailPaymentInfoDto?
) {
    enum class Status { SUCCESS, FAILED, PROCESSING }
}

/** An SBP code: a payment, or a subscription the merchant asks for. */
@JsonClass(generateAdapter = true)
internal data class QrInfoDto(
    @Json(name = "qrc_type") val qrcType: QrcTypeDto,
    @Json(name = "payment") val payment: PaymentInfoDto?,
    @Json(name = "subscription_info") val subscriptionInfo: SubscriptionInfoDto?,
    @Json(name = "redirect_link") val redirectLink: String?
)

/**
 * status itself may be absent. Both payment parts are nullable, and qrcType is the field that
 * tells them apart.
 */
@JsonClass(generateAdapter = true)
internal data class GetPaymentInfoDtoV3(
    @Json(name = "status") val status: Status?,
    @Json(name = "qrc_type") val qrcType: QrcSystemType,
    @Json(name = "sbp_payment_info") val sbpPaymentInfo: QrSbpPaymentInfoDto?,
    @Json(name = "sber_payment_info") val sberPaymentInfo: SberPaymentInfoDto?
) {
    enum class Status { SUCCESS, PROCESSING, UNKNOWN }
}

/**
 * Same shape as QrInfoDto, except that the payment part is QrPaymentInfoDto, which carries
 * agreements instead of widgets.
 */
@JsonClass(generateAdapter = true)
internal data class QrSbpPaymentInfoDto(
    @Json(name = "qrc_type") val qrcType: QrcTypeDto,
    @Json(name = "payment") val payment: QrPaymentInfoDto?,
    @Json(name = "subscription_info") val subscriptionInfo: SubscriptionInfoDto?,
    @Json(name = "redirect_link") val redirectLink: String?
)

/**
 * A Sber code carries only payment details, and even those may be missing.
 */
@JsonClass(generateAdapter = true)
internal data class SberPaymentInfoDto(@Json(name = "payment_info") val paymentInfo: QrPaymentInfoDto?)

internal enum class QrcSystemType { UNKNOWN, SBP, SBER }

internal enum class QrcTypeDto { PAYMENT, SUBSCRIPTION }

/**
 * Both a plain logo and a themed logo may be sent: either, both or neither.
 */
@JsonClass(generateAdapter = true)
internal data class MerchantDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String?,
    @Json(name = "logo") val logo: String?,
    @Json(name = "themed_logo") val themedLogo: Themes<String>?
)

@JsonClass(generateAdapter = true)
internal data class HeaderDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "image") val image: String?,
    @Json(name = "themed_image") val themedImage: Themes<String>?
)

/**
 * Moshi uses the empty-list default only when the widgets key is missing. money is nullable, so a
 * code may come without an amount.
 */
@JsonClass(generateAdapter = true)
internal data class PaymentInfoDto(
    @Json(name = "money") val money: Money?,
    @Json(name = "message") val message: String?,
    @Json(name = "widgets") val widgets: List<WidgetDto> = emptyList(),
    @Json(name = "merchant") val merchant: MerchantDto,
    @Json(name = "header") val header: HeaderDto
)

/**
 * agreements defaults to an empty list when the key is missing.
 */
@JsonClass(generateAdapter = true)
internal data class QrPaymentInfoDto(
    @Json(name = "money") val money: Money?,
    @Json(name = "message") val message: String?,
    @Json(name = "merchant") val merchant: MerchantDto,
    @Json(name = "agreements") val agreements: List<AgreementDto> = emptyList(),
    @Json(name = "agreements_sheet_title") val agreementsSheetTitle: String?,
    @Json(name = "header") val header: HeaderDto
)

/**
 * Here agreements has no default, so a missing key gives null rather than an empty list.
 */
@JsonClass(generateAdapter = true)
internal data class SubscriptionInfoDto(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "logo") val logo: String?,
    @Json(name = "themed_logo") val themedLogo: Themes<String>?,
    @Json(name = "agreements_sheet_title") val agreementsSheetTitle: String?,
    @Json(name = "agreements") val agreements: List<AgreementDto>?
)
