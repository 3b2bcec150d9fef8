/*
 * Helpers over the light and dark URLs: one picks the URL for the current theme, the other passes
 * both to createFallbackThemedImage.
 */
@file:JvmName("ThemedImageUrlEntityKt")

package com.yandex.bank.core.common.domain.entities

import android.content.Context
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.design.theme.ThemeUtils
import images.ImageModel

/**
 * Gives null when the active theme's URL is absent, without trying the other one.
 */
fun ThemedImageUrlEntity.themedUrl(context: Context): String? =
    if (ThemeUtils.isDarkTheme(context)) darkUrl else lightUrl

fun ThemedImageUrlEntity.toImageModel(
    createImageModelCallback: (String) -> ImageModel
) = createFallbackThemedImage(
    light = lightUrl,
    dark = darkUrl,
    imageModelCreateCallback = { url -> createImageModelCallback(url) }
)
