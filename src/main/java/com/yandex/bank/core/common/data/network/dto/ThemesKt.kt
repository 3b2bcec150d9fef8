/*
 * Maps theme-pair DTOs to domain values: image URLs with a light fallback, and colors parsed
 * through ColorThemeUtils.
 */
package com.yandex.bank.core.common.data.network.dto

import logging.Logger
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.utils.theme.ColorThemeUtils
import com.yandex.bank.core.utils.ColorModel

/**
 * A null receiver or a null light gives defaultUrl; dark has no fallback.
 */
fun Themes<String>?.toThemedImageUrlEntity(defaultUrl: String? = null) = ThemedImageUrlEntity(
    this?.light ?: defaultUrl,
    this?.dark
)

fun parseColorByColorTheme(colorThemes: Themes<String>, default: Int) = ColorThemeUtils.parseColor(
    colorThemes,
    ColorModel.Attr(default)
) {
    // Logs both raw strings when parsing fails.
    Logger.e("Error parsing colors", data = "light=${colorThemes.light} dark=${colorThemes.dark}")
}
