/*
 * Reducer that changes the choice inside the payment method sheet: it stores a copy of the given
 * SelectPaymentMethod, carrying the new method, as bottomSheetState, while the top-level
 * selectedPaymentMethod is left untouched.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import paymentmethods.PaymentMethodEntity
import setupstate.AutoTopupSetupState
import setupstate.BottomSheetState

internal class OnSelectedPaymentMethodChangedUpdate(
    private val bottomSheetState: BottomSheetState.SelectPaymentMethod,
    private val paymentMethodEntity: PaymentMethodEntity
) : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            bottomSheetState = bottomSheetState.copy(
                selectedPaymentMethod = paymentMethodEntity
            )
        )
    }
}
