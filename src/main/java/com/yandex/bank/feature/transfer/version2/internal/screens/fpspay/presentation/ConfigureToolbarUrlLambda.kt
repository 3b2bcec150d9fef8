/*
 * Turns a toolbar icon URL into an image model tinted with the toolbar icon color, setting no
 * placeholder or fallback.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import colors.ColorModel
import images.ImageModel

internal object ConfigureToolbarUrlLambda : (String) -> ImageModel.Url {
    override fun invoke(url: String): ImageModel.Url =
        ImageModel.Url(
            url = url,
            tintColor = ColorModel.ToolbarIcon
        )
}
