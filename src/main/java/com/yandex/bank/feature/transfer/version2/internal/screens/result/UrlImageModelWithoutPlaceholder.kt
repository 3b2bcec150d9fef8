/*
 * Maps a URL to an image model in the regular style, passing neither a placeholder nor an error
 * placeholder.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import image.ImageModel
import imagestyle.ImageStyle

internal object UrlImageModelWithoutPlaceholder : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel = ImageModel.fromUrl(
        url = url,
        type = ImageStyle.Regular
    )
}
