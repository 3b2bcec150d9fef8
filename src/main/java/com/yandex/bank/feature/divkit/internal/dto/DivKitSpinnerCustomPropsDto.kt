/*
 * Holds the themed spinner colour and optional spinner thickness and circumference, as parsed by
 * Moshi from JSON; each field is null when its key is absent.
 */
package com.yandex.bank.feature.divkit.internal.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

@JsonClass(generateAdapter = true)
internal data class DivKitSpinnerCustomPropsDto(
    @Json(name = "spinner_color")
    val spinnerColor: Themes<String>?,
    @Json(name = "spinner_thickness")
    val spinnerThickness: Float?,
    @Json(name = "circumference")
    val circumference: Float?
)
