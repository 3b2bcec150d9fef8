package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.image.ImageModel
import com.yandex.bank.core.image.ImageScale

/**
 * A remote image, center-cropped, with no placeholder and no fade-in.
 */
internal object CardSkinUrlMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.Remote(
        imageUrl = url,
        scale = ImageScale.CenterCrop
    )
}
