/*
 * Forwards a toggle of the current bottom sheet to the view model and ignores the show flag.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

private class CurrentBottomSheetToggleAction(
    private val fragment: ReplenishFragment
) : (Boolean) -> Unit {

    override fun invoke(show: Boolean) {
        fragment.viewModel.onToggled()
    }
}
