/*
 * Turns a card skin URL into an ImageModel.Url that is scaled with Crop when shown.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import images.ImageModel
import scaling.ImageScale

internal object CardSkinUrlMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.Url(
        url = url,
        imageScale = ImageScale.Crop
    )
}
