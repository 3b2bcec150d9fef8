/*
 * Builds an image model for the given URL with the default shape and resize, falling back to a
 * bundled bank-logo drawable when loading fails.
 */
package com.yandex.bank.feature.main.internal.screens.products

import design.ImageShape
import image.ImageModel
import image.ImageResize
import image.ImageSource
import ru.yandex.mobile.gasstations.R

internal class ProductsViewStateMapperCreateCardButtonState() : (String) -> ImageModel.Url {
    override fun invoke(url: String): ImageModel.Url {
        return ImageModel.Url(
            url = url,
            shape = ImageShape.Preset.DEFAULT,
            placeholderOnError = ImageSource.Resource(R.drawable.bank_sdk_ic_user_cards_bank_logo_fallback),
            resize = ImageResize.Default,
        )
    }
}
