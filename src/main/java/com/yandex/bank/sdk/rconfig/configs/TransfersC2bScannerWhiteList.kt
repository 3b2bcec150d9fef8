/*
 * Holds the C2B scanner allow-list config: an enable flag and URL strings, parsed by Moshi.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TransfersC2bScannerWhiteList(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "urls") val urls: List<String>
)
