/*
 * Reads the bottom sheet state from an FPS pay state; null means no sheet is open.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation


internal object SelectedAccountBottomSheetStateSelector : (FpsPayState) -> BottomSheetState? {
    override fun invoke(currentState: FpsPayState): BottomSheetState? {
        return currentState.bottomSheetState
    }
}
