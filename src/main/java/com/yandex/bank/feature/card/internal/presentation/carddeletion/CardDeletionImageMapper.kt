/*
 * Maps a plain URL string to a URL image model that always uses the default image style.
 */
package com.yandex.bank.feature.card.internal.presentation.carddeletion

import images.ImageModel
import imagestyle.ImageStyle

internal object CardDeletionImageMapper : (String) -> ImageModel.Url {

    override fun invoke(url: String): ImageModel.Url = ImageModel.Url(
        url = url,
        style = ImageStyle.Default
    )
}
