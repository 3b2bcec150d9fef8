/*
 * Turns a URL string into an image model through ImageModel.fromUrl, tinted with the bullet tint.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.instruction

import images.ImageModel
import tint.ImageTint

internal object BulletImageMapper : (String) -> ImageModel {
    override fun invoke(url: String) = ImageModel.fromUrl(
        url = url,
        imageTint = ImageTint.Bullet
    )
}
