/*
 * Reducer that flags a save in progress by copying the state with isSaving true;
 * OnSaveButtonClickDone resets it afterwards.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object OnSaveButtonClickUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            isSaving = true
        )
    }
}
