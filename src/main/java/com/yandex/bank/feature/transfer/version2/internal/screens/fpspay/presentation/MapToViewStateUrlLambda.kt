/*
 * Turns the screen's main image URL into an image model tinted with the screen image color,
 * setting no placeholder.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import colors.ColorModel
import images.ImageModel

internal object MapToViewStateUrlLambda : (String) -> ImageModel.Url {
    override fun invoke(url: String): ImageModel.Url =
        ImageModel.Url(
            url = url,
            tintColor = ColorModel.ScreenImage
        )
}
