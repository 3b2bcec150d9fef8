/*
 * Holds one required string that Moshi reads from the JSON "url" key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BankCreditLimitDashboardConfig(
    @Json(name = "url") val url: String
)
