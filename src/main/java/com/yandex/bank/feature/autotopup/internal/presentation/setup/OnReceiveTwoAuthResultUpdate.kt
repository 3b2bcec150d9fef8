/*
 * Reducer for a received two-factor result: it copies the state with isSaving false and
 * autoTopupRequestEntity cleared, the same as SaveAutoTopupDoneUpdate.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object OnReceiveTwoAuthResultUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            isSaving = false,
            autoTopupRequestEntity = null
        )
    }
}
