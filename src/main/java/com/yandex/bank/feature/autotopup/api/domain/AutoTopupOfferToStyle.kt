/*
 * Function object that turns an image url into a url image model with the default style.
 */
package com.yandex.bank.feature.autotopup.api.domain

import images.ImageModel
import imagestyle.ImageStyle

internal object AutoTopupOfferToStyle : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel =
        ImageModel.Url(url, style = ImageStyle.Default)
}
