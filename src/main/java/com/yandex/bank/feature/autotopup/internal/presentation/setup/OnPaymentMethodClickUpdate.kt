/*
 * Reducer that opens the payment method sheet: bottomSheetState becomes SelectPaymentMethod,
 * holding the selected method read from model.state rather than from the state being reduced.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState
import setupstate.BottomSheetState

internal class OnPaymentMethodClickUpdate(private val model: AutoTopupSetupViewModel) :
    (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            bottomSheetState = BottomSheetState.SelectPaymentMethod(model.state.selectedPaymentMethod)
        )
    }
}
