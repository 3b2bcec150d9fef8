/*
 * Describes a JSON object with four required keys, each read as a ThemedParameter of String and
 * mapped from a snake_case name to a camelCase property.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.ThemedParameter

/**
 * All properties are non-null without defaults, so Moshi rejects JSON that lacks any key.
 */
@JsonClass(generateAdapter = true)
internal data class SavingsAccountImages(
    @Json(name = "saver_closing") val saverClosing: ThemedParameter<String>,
    @Json(name = "spending_lock") val spendingLock: ThemedParameter<String>,
    @Json(name = "spending_unlock") val spendingUnlock: ThemedParameter<String>,
    @Json(name = "opening_timeout") val openingTimeout: ThemedParameter<String>,
)
