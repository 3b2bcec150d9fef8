/*
 * Holds the optional logo and info blocks of the QR reader content, read from JSON keys of the
 * same names; either may be null or absent.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.qr.api.QrReaderContentInfo
import com.yandex.bank.sdk.qr.api.QrReaderContentLogo

@JsonClass(generateAdapter = true)
data class QrReaderContentConfig(
    @Json(name = "logo")
    val logo: QrReaderContentLogo?,
    @Json(name = "info")
    val info: QrReaderContentInfo?
)
