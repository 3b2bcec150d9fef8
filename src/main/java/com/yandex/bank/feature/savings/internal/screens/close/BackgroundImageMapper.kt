/*
 * Wraps a URL string as an ImageModel.Url with the BACKGROUND placeholder preset, offered as a
 * function object through one shared instance.
 */
package com.yandex.bank.feature.savings.internal.screens.close

import imagemodel.ImageModel
import imageurl.ImageUrlSpec

internal class BackgroundImageMapper : (String) -> ImageModel.Url {
    override fun invoke(url: String): ImageModel.Url = ImageModel.Url(
        source = url,
        placeholdersConfig = ImageUrlSpec.Presets.BACKGROUND,
    )

    companion object {
        val instance = BackgroundImageMapper()
    }
}
