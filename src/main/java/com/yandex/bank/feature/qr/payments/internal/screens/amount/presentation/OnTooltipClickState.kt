/*
 * A state function that returns a copy of the amount-screen state with isTooltipHidden set to
 * true.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import amountstate.QrPaymentsAmountState

internal object OnTooltipClickState : (QrPaymentsAmountState) -> QrPaymentsAmountState {
    override fun invoke(state: QrPaymentsAmountState): QrPaymentsAmountState = state.copy(
        isTooltipHidden = true
    )
}
