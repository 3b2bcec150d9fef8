/*
 * Reducer that ends the save-button flow by copying the state with isSaving false;
 * onSaveButtonClickEffect applies it as its last step.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object OnSaveButtonClickDone : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            isSaving = false
        )
    }
}
