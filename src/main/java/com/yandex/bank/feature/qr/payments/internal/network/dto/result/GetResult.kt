/*
 * Moshi bodies of the result query. The request echoes the payment id, the code link and the scan
 * id, and the reply nests one QrPaymentResultDto.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.result

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.qr.payments.internal.network.dto.confirm.QrPaymentResultDto

/** Asks how the payment [paymentId] of the code [qrcLink] went. */
@JsonClass(generateAdapter = true)
internal data class GetResultRequest(
    @Json(name = "payment_id") val paymentId: String,
    @Json(name = "qrc_link") val qrcLink: String,
    @Json(name = "qrc_scan_id") val qrcScanId: String
)

@JsonClass(generateAdapter = true)
internal data class GetResultResponse(@Json(name = "payment_result") val paymentResult: QrPaymentResultDto)
