package com.yandex.bank.feature.autotopup.internal.presentation.result

import imagemodel.ImagePlaceholder
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.ImageLoadOptions

/**
 * Stateless singleton, so one instance serves wherever a (String) -> ImageModel mapper is
 * expected; every call uses standard size.
 */
internal object MapToViewStateLambda : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel {
        // Builds the image from the url; the bank placeholder shows until it has loaded
        return ImageModel.Url(
            url,
            loadOptions = ImageLoadOptions.Standard,
            placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
        )
    }
}
