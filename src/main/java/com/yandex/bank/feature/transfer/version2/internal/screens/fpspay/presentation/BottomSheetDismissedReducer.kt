/*
 * Closes the bottom sheet by clearing its state and keeps every other FPS pay field unchanged.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation


internal object BottomSheetDismissedReducer : (FpsPayState) -> FpsPayState {
    override fun invoke(currentState: FpsPayState): FpsPayState {
        return currentState.copy(
            bottomSheetState = null,
        )
    }
}
