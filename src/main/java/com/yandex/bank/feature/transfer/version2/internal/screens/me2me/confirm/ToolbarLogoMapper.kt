/*
 * Maps the logo URL to a toolbar image model with the Logo appearance, using the square logo
 * drawable both while loading and as the fallback; the confirm screen's toolbar logo uses it.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import qo.Icon
import qo.ImageModel
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.ToolbarAppearance

internal object ToolbarLogoMapper : (String) -> ImageModel {
    override fun invoke(url: String) =
        ImageModel.Toolbar(
            url = url, toolbarAppearance = ToolbarAppearance.Logo,
            fallback = Icon.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16),
            loading = Icon.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16),
        )
}
