/*
 * Pairs a regex string with a deeplink template, both read from snake_case JSON keys.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BankDeeplinkTemplateForUrl(
    @Json(name = "regex")
    val regex: String,
    @Json(name = "deeplink_template")
    val deeplinkTemplate: String
)
