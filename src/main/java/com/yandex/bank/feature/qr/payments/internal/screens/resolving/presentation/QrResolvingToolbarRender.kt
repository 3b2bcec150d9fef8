/*
 * Toolbar-state transform for the resolving screen that copies the incoming state and changes only
 * its right part to a fixed drawable icon, so the title and all other fields pass through
 * unchanged.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation

import com.yandex.bank.widgets.common.ToolbarView
import images.ImageModel
import ru.yandex.mobile.gasstations.R

internal object QrResolvingToolbarRender : (ToolbarView.ToolbarState) -> ToolbarView.ToolbarState {

    override fun invoke(render: ToolbarView.ToolbarState): ToolbarView.ToolbarState =
        render.copy(
            toolbarRightPart = ToolbarView.ToolbarState.ToolbarRightPart.Icon(
                ImageModel.Resource(R.drawable.bank_sdk_ic_select_payment_item_sbp)
            )
        )
}
