/*
 * Wraps a stadium button's click handler as a single-argument function, passing on the clicked
 * part together with the target stored in its button state.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons

import com.yandex.bank.widgets.common.StadiumButtonView
import transferbuttons.StadiumButtonState
import transferbuttons.TransferTarget

internal class StadiumButtonBindClickListener(
    private val buttonClicksListener: (TransferTarget, StadiumButtonView.ClickedPart) -> Unit,
    private val state: StadiumButtonState
) : Function1<StadiumButtonView.ClickedPart, Unit>{

    override fun invoke(part: StadiumButtonView.ClickedPart) {
        buttonClicksListener(state.target, part)
    }
}
