package com.yandex.bank.feature.qr.payments.internal.network.dto.confirm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Money

/** Pays [money] by the code [qrcLink] from the account [agreementId], signed with [hmac]. */
@JsonClass(generateAdapter = true)
internal data class QrPaymentConfirmVersion2Request(
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "money") val money: Money,
    @Json(name = "qrc_scan_id") val qrcScanId: String,
    @Json(name = "hmac") val hmac: HmacDto
)

/** As [QrPaymentConfirmVersion2Request], for the amount the server checked as [checkId]. */
@JsonClass(generateAdapter = true)
internal data class QrPaymentConfirmVersion3Request(
    @Json(name = "hmac") val hmac: HmacDto,
    @Json(name = "check_id") val checkId: String,
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "money") val money: Money,
    @Json(name = "qrc_scan_id") val qrcScanId: String
)

/** The payment the server took on: its id and how far it went. */
@JsonClass(generateAdapter = true)
internal data class QrPaymentResultDto(
    @Json(name = "payment_id") val paymentId: String?,
    @Json(name = "status") val status: String,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "check_id") val checkId: String?
)
