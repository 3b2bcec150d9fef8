/*
 * Sets the done button's enabled flag from the readiness value it receives. RenderCvnInput uses it
 * as the CVN input's ready listener.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.widgets.common.BankButtonView

internal class RenderDoneButtonEnabled(
    private val doneButton: BankButtonView
) : (Boolean) -> Unit {

    override fun invoke(ready: Boolean) {
        doneButton.isEnabled = ready
    }
}
