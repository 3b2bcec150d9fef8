/*
 * A state function returning a copy of the amount-screen state with isTooltipHidden set back to
 * false, other fields unchanged.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import amountstate.QrPaymentsAmountState

internal object OnViewCreatedState : (QrPaymentsAmountState) -> QrPaymentsAmountState {

    override fun invoke(state: QrPaymentsAmountState): QrPaymentsAmountState = state.copy(
        isTooltipHidden = false
    )
}
