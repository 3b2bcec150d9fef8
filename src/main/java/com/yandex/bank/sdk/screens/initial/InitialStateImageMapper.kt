/*
 * Maps an image URL to a large image model with no placeholder, shared through one companion
 * instance.
 */
package com.yandex.bank.sdk.screens.initial

import images.ImageModel
import imagesizes.ImageSize

internal class InitialStateImageMapper : Function1<String, ImageModel?> {
    override fun invoke(url: String): ImageModel {
        return ImageModel.Url(
            url,
            size = ImageSize.Large
        )
    }

    companion object {
        val instance = InitialStateImageMapper()
    }
}
