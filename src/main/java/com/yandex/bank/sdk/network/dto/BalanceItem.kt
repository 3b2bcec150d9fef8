/*
 * One balance entry: required coloured text plus an optional image given as Themes<String> under
 * the JSON key image.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

@JsonClass(generateAdapter = true)
internal data class BalanceItem(
    @Json(name = "colored_text") val coloredText: ColoredText,
    @Json(name = "image") val themedImage: Themes<String>?
)
