/*
 * Maps an image URL to an image model with default scaling that shows the bank placeholder
 * drawable both while loading and when loading fails. It returns Any to fit the (String) -> Any
 * function type.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import image.ImageModel
import image.ImageSource
import imagescale.ImageScaleType
import ru.yandex.mobile.gasstations.R

private object ToViewStatePlaceholderMapper : (String) -> Any {

    override fun invoke(url: String): Any =
        ImageModel.fromUrl(
            imageUri = url,
            placeholder = ImageSource.Local(resId = R.drawable.bank_sdk_ic_bank_placeholder),
            scaleType = ImageScaleType.Default,
            errorStub = ImageSource.Local(resId = R.drawable.bank_sdk_ic_bank_placeholder),
        )
}
