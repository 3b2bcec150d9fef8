/*
 * Maps any button state to a labeled state with the given text and drops whatever the previous
 * state held.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView

private class RenderBankButtonLabel(
    private val text: Text,
) : (BankButtonView.State) -> BankButtonView.State {

    override fun invoke(it: BankButtonView.State): BankButtonView.State {
        return BankButtonView.State.Labeled(text)
    }
}
