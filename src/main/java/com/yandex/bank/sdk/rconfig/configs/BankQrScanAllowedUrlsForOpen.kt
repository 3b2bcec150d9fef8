/*
 * Holds the URL strings read from the required JSON array urls.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BankQrScanAllowedUrlsForOpen(
    @Json(name = "urls") val urls: List<String>,
)
