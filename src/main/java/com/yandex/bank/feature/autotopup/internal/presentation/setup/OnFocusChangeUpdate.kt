/*
 * Reducer that clears input focus: it copies the state with currentFocus set to null and keeps all
 * other fields.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object OnFocusChangeUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            currentFocus = null
        )
    }
}
