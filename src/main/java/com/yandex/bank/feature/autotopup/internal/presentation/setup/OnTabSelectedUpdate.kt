/*
 * Reducer that stores the given tab index as selectedTabIndex; the index is copied as is, with no
 * range check.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import setupstate.AutoTopupSetupState

internal class OnTabSelectedUpdate(
    private val index: Int
) : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            selectedTabIndex = index
        )
    }
}
