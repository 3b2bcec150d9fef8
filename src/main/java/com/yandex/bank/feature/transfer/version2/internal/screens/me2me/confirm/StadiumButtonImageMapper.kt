/*
 * Turns an image URL into a URL image model with the Stadium appearance, showing the bank
 * placeholder drawable while loading; the confirm screen uses it for the stadium button icon.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import c0.ImageUrlFactory
import qo.Icon
import qo.ImageModel
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.ToolbarAppearance

internal object StadiumButtonImageMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel {
        // The fallback comes from ImageUrlFactory, given the URL and that same placeholder
        // drawable.
        return ImageModel.Url.create(
            url = url,
            fallback = ImageUrlFactory.fallback(url, "url", R.drawable.bank_sdk_ic_bank_placeholder_without_background),
            toolbarAppearance = ToolbarAppearance.Stadium,
            loading = Icon.Resource(R.drawable.bank_sdk_ic_bank_placeholder_without_background),
        )
    }
}
