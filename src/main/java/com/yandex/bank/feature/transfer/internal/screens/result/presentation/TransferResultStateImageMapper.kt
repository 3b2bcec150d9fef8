/*
 * Turns a bank image URL into an ImageModel loaded from that URL, with a bank placeholder drawable
 * and the icon tint color.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.presentation

import colors.ColorModel
import images.ImageModel
import ru.yandex.mobile.gasstations.R

internal object TransferResultStateImageMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.fromUrl(
        url,
        ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
        ColorModel.IconTint,
    )
}
