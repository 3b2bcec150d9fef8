/*
 * Reducer for the saving stage that only clears autoTopupRequestEntity and leaves isSaving as it
 * was.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal object SaveAutoTopupSavingUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            autoTopupRequestEntity = null
        )
    }
}
