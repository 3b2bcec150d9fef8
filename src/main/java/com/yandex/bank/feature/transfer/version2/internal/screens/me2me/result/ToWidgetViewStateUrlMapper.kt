/*
 * Maps an image URL to a remote image model with default scaling and no placeholder or error
 * image.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import image.ImageModel
import imagescale.ImageScaleType

private object ToWidgetViewStateUrlMapper : (String) -> Any {
    override fun invoke(url: String): Any =
        ImageModel.Remote(
            url = url,
            scaleType = ImageScaleType.Default
        )
}
