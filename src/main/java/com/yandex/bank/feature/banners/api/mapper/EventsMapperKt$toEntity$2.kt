/*
 * Wraps an image URL string into a URL image model sized as an icon, for use as a mapping
 * function.
 */
package com.yandex.bank.feature.banners.api.mapper

import imagemodel.ImageModel
import imagesize.ImageSize

internal object `EventsMapperKt$toEntity$2` : Function1<String, ImageModel> {
    override fun invoke(url: String): ImageModel {
        return ImageModel.UrlImageModel(
            url = url,
            size = ImageSize.Icon
        )
    }
}
