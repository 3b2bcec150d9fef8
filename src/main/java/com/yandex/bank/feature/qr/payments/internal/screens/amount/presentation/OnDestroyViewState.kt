/*
 * Maps an amount-screen state to a copy with amountStatus LOADING and validationState Idle,
 * leaving every other field as it was.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import amountstate.QrPaymentsAmountState
import amountstate.ValidationState

internal object OnDestroyViewState : (QrPaymentsAmountState) -> QrPaymentsAmountState {
    override fun invoke(state: QrPaymentsAmountState): QrPaymentsAmountState = state.copy(
        amountStatus = AmountStatus.LOADING,
        validationState = ValidationState.Idle
    )
}
