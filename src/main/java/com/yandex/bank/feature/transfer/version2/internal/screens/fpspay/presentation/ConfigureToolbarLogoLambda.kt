/*
 * Builds the toolbar logo image model from a URL, tinted with the agreement logo color, using one
 * square logo drawable as both placeholder and fallback.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import colors.ColorModel
import images.ImageModel
import images.ImagePlaceholder
import ru.yandex.mobile.gasstations.R

internal object ConfigureToolbarLogoLambda : (String) -> ImageModel.Url {
    override fun invoke(url: String): ImageModel.Url =
        ImageModel.Url(
            url = url,
            tintColor = ColorModel.AgreementLogo,
            placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16),
            fallback = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16)
        )
}
