/*
 * Maps an image URL to a toolbar image model with the PrizeMapperHolder appearance; the confirm
 * screen uses it for the payment info image.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import qo.ImageModel
import com.yandex.bank.core.utils.ToolbarAppearance

internal object PrimaryToolbarImageMapper : (String) -> ImageModel {
    override fun invoke(url: String) = ImageModel.Toolbar(
        url = url,
        toolbarAppearance = ToolbarAppearance.PrizeMapperHolder
    )
}
