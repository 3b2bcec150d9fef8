/*
 * Wraps the JSON "items" array of regex-to-deeplink-template entries in one object.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BankDeeplinksForUrls(
    @Json(name = "items")
    val items: List<BankDeeplinkTemplateForUrl>
)
