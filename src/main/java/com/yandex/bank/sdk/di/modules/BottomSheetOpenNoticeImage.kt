/*
 * Maps a URL to an image model loaded from that URL and tinted with the primary style.
 */
package com.yandex.bank.sdk.di.modules

import images.ImageModel
import tints.ImageTint

internal object BottomSheetOpenNoticeImage : (String) -> ImageModel {
    override fun invoke(url: String) = ImageModel.Url(
        url = url,
        tint = ImageTint.Style.PRIMARY
    )
}
