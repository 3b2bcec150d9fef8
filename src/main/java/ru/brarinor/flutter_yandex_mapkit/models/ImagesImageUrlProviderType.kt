/*
 * Lets Gson read the image URL provider choice from its JSON name, then builds the matching MapKit
 * provider.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.images.ImageUrlProvider
import com.google.gson.annotations.SerializedName

enum class ImagesImageUrlProviderType {
    @SerializedName("imagesDefaultUrlProvider")
    IMAGES_DEFAULT_URL_PROVIDER;

    /**
     * Returns a new DefaultImageUrlProvider on every call.
     */
    fun toYMKImagesUrlProvider(): ImageUrlProvider {
        return when (this) {
            ImagesImageUrlProviderType.IMAGES_DEFAULT_URL_PROVIDER -> DefaultImageUrlProvider()
        }
    }
}
