/*
 * Describes shortcut settings: two required on/off flags and a nullable promo interval counted in
 * days.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NfcShortcutConfig(
    @Json(name = "is_enabled")
    val isEnabled: Boolean,
    @Json(name = "is_promo_enabled")
    val isPromoEnabled: Boolean,
    @Json(name = "shortcut_promo_interval_in_days")
    val shortcutPromoIntervalInDays: Int?,
)
