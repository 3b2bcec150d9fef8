/*
 * Converts a prize response into a prize entity. Light and dark icons become one themed image at
 * the caller's size, day counts become percentage progress, and whether an image exists sets both
 * progress and the special flag.
 */
package com.yandex.bank.feature.banners.api.mapper

import com.yandex.bank.core.common.utils.theme.ThemeColors
import com.yandex.bank.feature.banners.api.PrizeHintEntity
import com.yandex.bank.feature.banners.api.dto.PrizeResponse
import imagefactory.ImageFactory
import imagemodel.ImageModel
import imagesize.ImageSize
import logging.Logger
import prize.PrizeEntity

internal fun PrizeResponse.toEntity(
    iconImageSize: ImageSize
): PrizeEntity {
    val lightImage = prizeThemes?.light?.icon
    val darkImage = prizeThemes?.dark?.icon

    // The lambda turns each icon URL the factory passes in into a URL image model at the requested
    // size.
    val image = ImageFactory.themedImage(
        lightIcon = lightImage,
        darkIcon = darkImage
    ) {
        ImageModel.UrlImageModel(url = it, size = iconImageSize)
    }

    val daysCount = prizeProgress.daysCount
    // Progress below is these counts as a truncated whole percentage: 3 of 10 days gives 30.
    val daysCountToWin = prizeProgress.daysCountToWin

    // A prize with an image is always shown as complete
    val target = if (image != null) 100 else (daysCount.toDouble() / (if (daysCountToWin < 0) 0 else daysCountToWin) * 100).toInt()

    val title = title
    val subtitle = subtitle
    val action = action
    val hint = hint?.let { PrizeHintEntity(id = it.hintId, text = it.text) }

    // Each color call takes light and dark hex values from the prize themes, plus a lambda that
    // logs a message tagged with the theme.
    val visuals = PrizeEntity.Visuals(
        progressFilledColor = ThemeColors.colorModel(
            lightHexRGB = prizeThemes?.light?.filled,
            darkHexRGB = prizeThemes?.dark?.filled
        ) { theme -> Logger.log("Prize progress: prize filled color null $theme") },
        progressUnfilledColor = ThemeColors.colorModel(
            lightHexRGB = prizeThemes?.light?.unfilled,
            darkHexRGB = prizeThemes?.dark?.unfilled
        ) { theme -> Logger.log("Prize progress: prize unfilled color null $theme") },
        imageModel = image
    )

    // isSpecial repeats the image check used for progress, so a special prize always carries
    // progress 100.
    return PrizeEntity(
        currentCount = daysCount,
        targetCount = daysCountToWin,
        progress = target,
        title = title,
        subtitle = subtitle,
        action = action,
        hint = hint,
        visuals = visuals,
        isSpecial = image != null
    )
}
