/*
 * Reducer for a failed save that gives the same result as the done case: isSaving false and
 * autoTopupRequestEntity null.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object SaveAutoTopupFailureUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            isSaving = false,
            autoTopupRequestEntity = null
        )
    }
}
