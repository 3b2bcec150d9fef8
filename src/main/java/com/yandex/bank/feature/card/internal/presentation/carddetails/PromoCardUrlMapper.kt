package com.yandex.bank.feature.card.internal.presentation.carddetails

import images.ImageModel
import scaling.ImageScale

/**
 * Gives the same output as CardSkinUrlMapper: a center-cropped remote image without a placeholder.
 */
internal object PromoCardUrlMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.Url(
        url = url,
        imageScale = ImageScale.Crop
    )
}
