/*
 * Turns a string into an ImageModel that draws that text, tinted with the icon tint color.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.presentation

import colors.ColorModel
import images.ImageModel

internal object TransferResultStateTextMapper : (String) -> ImageModel {

    override fun invoke(text: String): ImageModel = ImageModel.TextImage(
        text,
        tint = ColorModel.IconTint,
    )
}
