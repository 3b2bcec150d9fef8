/*
 * Holds the spoiler's particle colour, given per theme and parsed by Moshi; it is null when the
 * JSON omits it.
 */
package com.yandex.bank.feature.divkit.internal.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

@JsonClass(generateAdapter = true)
internal data class DivKitSpoilerCustomPropsDto(
    @Json(name = "particle_color")
    val particleColor: Themes<String>?
)
