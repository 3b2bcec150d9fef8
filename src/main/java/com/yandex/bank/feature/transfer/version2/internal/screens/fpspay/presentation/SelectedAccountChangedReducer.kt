/*
 * Puts the chosen account into the sheet state and keeps the sheet's other fields. The sheet state
 * is passed in rather than read from the reduced state.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import hn.BottomSheetAccountItem

internal class SelectedAccountChangedReducer(
    private val currentBottomSheetState: BottomSheetState,
    private val accountEntity: BottomSheetAccountItem,
) : (FpsPayState) -> FpsPayState {
    override fun invoke(currentState: FpsPayState): FpsPayState {
        return currentState.copy(
            bottomSheetState = currentBottomSheetState.copy(
                selectedAccount = accountEntity
            ),
        )
    }
}
