/*
 * Reducer that marks a save request as running by copying the state with isSaving true.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object SaveAutoTopupUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            isSaving = true
        )
    }
}
