/*
 * Reducer that marks the threshold input as focused: it copies the state with currentFocus set to
 * THRESHOLD and leaves all other fields unchanged.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import setupstate.AutoTopupSetupState

internal object OnFocusThresholdInputUpdate : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            currentFocus = AutoTopupInputType.THRESHOLD
        )
    }
}
