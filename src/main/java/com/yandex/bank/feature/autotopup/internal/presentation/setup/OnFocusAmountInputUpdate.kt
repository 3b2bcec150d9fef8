/*
 * Reducer that marks the amount input as focused: it copies the state with currentFocus set to
 * AMOUNT and leaves every other field unchanged.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import setupstate.AutoTopupSetupState

internal object OnFocusAmountInputUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            currentFocus = AutoTopupInputType.AMOUNT
        )
    }
}
