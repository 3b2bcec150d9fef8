/*
 * Turns an icon URL into a small image model that shows a logo drawable until loaded, shared
 * through one companion instance.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import images.ImageModel
import images.ImagePlaceholder
import imagesizes.ImageSize
import ru.yandex.mobile.gasstations.R

internal class SmallIconMapper : Function1<String, ImageModel?> {
    /**
     * Never returns null, although the implemented function type allows it.
     */
    override fun invoke(url: String): ImageModel {
        return ImageModel.Url(
            url,
            placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16),
            size = ImageSize.Small
        )
    }

    companion object {
        val instance = SmallIconMapper()
    }
}
