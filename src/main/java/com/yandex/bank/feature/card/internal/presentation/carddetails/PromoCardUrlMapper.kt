package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.image.ImageModel
import com.yandex.bank.core.image.ImageScale

/**
 * Gives the same output as CardSkinUrlMapper: a center-cropped remote image without a placeholder.
 */
internal object PromoCardUrlMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.Remote(
        imageUrl = url,
        scale = ImageScale.CenterCrop
    )
}
