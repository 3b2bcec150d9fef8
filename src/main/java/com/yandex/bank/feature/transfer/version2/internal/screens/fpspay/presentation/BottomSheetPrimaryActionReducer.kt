/*
 * Makes the given account the one to enrol. Only selectedAccount is replaced, so any open bottom
 * sheet state stays exactly as it was.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data.FpsPayAccount

internal class BottomSheetPrimaryActionReducer(
    private val selectedAccount: FpsPayAccount,
) : (FpsPayState) -> FpsPayState {
    override fun invoke(currentState: FpsPayState): FpsPayState {
        return currentState.copy(
            selectedAccount = selectedAccount,
        )
    }
}
