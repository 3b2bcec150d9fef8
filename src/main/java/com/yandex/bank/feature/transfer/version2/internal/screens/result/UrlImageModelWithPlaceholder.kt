/*
 * Maps a URL to an image model in the bank-logo style, using the same bank placeholder drawable as
 * both the placeholder and the error placeholder.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import image.ImageModel
import image.ImageSource
import imagestyle.ImageStyle
import ru.yandex.mobile.gasstations.R

internal object UrlImageModelWithPlaceholder : (String) -> ImageModel {
    override fun invoke(url: String): ImageModel = ImageModel.fromUrl(
        url = url,
        placeholder = ImageSource.Resource(
            R.drawable.bank_sdk_ic_bank_placeholder
        ),
        type = ImageStyle.BankLogo,
        errorPlaceholder = ImageSource.Resource(
            R.drawable.bank_sdk_ic_bank_placeholder
        )
    )
}
