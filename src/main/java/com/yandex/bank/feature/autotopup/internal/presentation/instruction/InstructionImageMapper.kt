/*
 * Wraps a URL string directly in an ImageModel.Url that carries the default tint.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.instruction

import images.ImageModel
import tint.ImageTint

internal object InstructionImageMapper : (String) -> ImageModel {
    override fun invoke(url: String) = ImageModel.Url(
        imageUrl = url,
        imageTint = ImageTint.Default,
    )
}
