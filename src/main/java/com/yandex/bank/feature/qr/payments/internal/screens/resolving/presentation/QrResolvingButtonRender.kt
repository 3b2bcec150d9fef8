/*
 * Supplies a button-state transform for the resolving screen that ignores the state it receives
 * and always returns a labeled button showing the constructor's text.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView

internal class QrResolvingButtonRender(
    private val buttonText: Text
) : (BankButtonView.ButtonState) -> BankButtonView.ButtonState {

    override fun invoke(render: BankButtonView.ButtonState): BankButtonView.ButtonState =
        BankButtonView.ButtonState.Labeled(label = buttonText)
}
