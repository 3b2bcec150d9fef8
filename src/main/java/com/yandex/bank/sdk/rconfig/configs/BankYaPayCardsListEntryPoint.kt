/*
 * Maps a config entry with a required enabled flag and an optional themed icon read from
 * entry_icon.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.rconfig.model.ThemedImage

/**
 * Unknown keys are skipped when parsing, and a null icon is allowed.
 */
@JsonClass(generateAdapter = true)
internal data class BankYaPayCardsListEntryPoint(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,

    @Json(name = "entry_icon")
    val icon: ThemedImage?
)
