/*
 * Wraps an image URL string into a URL image model sized as a banner, for use as a mapping
 * function.
 */
package com.yandex.bank.feature.banners.api.mapper

import imagemodel.ImageModel
import imagesize.ImageSize

internal object `EventsMapperKt$toEntity$1` : Function1<String, ImageModel> {
    override fun invoke(url: String): ImageModel {
        return ImageModel.UrlImageModel(
            url = url,
            size = ImageSize.Banner
        )
    }
}
