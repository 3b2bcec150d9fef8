/*
 * Holds the nullable title and subtitle texts for a plus-points promo item, mapped from snake-case
 * JSON keys.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NfcOldUserPromoConfig(
    @Json(name = "plus_points_promo_item_title")
    val plusPromoItemTitle: String?,
    @Json(name = "plus_points_promo_item_subtitle")
    val plusPromoItemSubtitle: String?
)
