package com.yandex.bank.feature.autotopup.internal.presentation.result

import c0.Outlines
import qo.ImageModel
import qo.ImageSource
import ru.yandex.mobile.gasstations.R
import xo.ImageSize

/**
 * Stateless singleton, so one instance serves wherever a (String) -> ImageModel mapper is
 * expected; every call uses standard size.
 */
internal object MapToViewStateLambda : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel {
        // Builds the image from the url, falling back to the bank placeholder drawable
        return ImageModel.fromUrl(
            url,
            Outlines.placeholderFor(url, "url", R.drawable.bank_sdk_ic_bank_placeholder),
            ImageSize.Standard,
            ImageSource.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
        )
    }
}
