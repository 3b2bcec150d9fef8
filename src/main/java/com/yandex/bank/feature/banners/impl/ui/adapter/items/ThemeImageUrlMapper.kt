/*
 * Turns a theme image URL into an animated URL image model with the default placeholder colors.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.items

import colors.ColorModel
import images.ImageModel

/**
 * Any caller expecting a (String) -> ImageModel function can take it.
 */
internal object ThemeImageUrlMapper : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel {
        return ImageModel.Url(
            url = url,
            placeholderColors = ColorModel.Preset.DEFAULT,
            animationEnabled = true
        )
    }
}
