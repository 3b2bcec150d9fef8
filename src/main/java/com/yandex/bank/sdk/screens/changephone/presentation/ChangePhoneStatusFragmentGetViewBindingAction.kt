/*
 * Runs the change-phone status view model's action-button handler when invoked as a no-argument
 * function.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

internal class ChangePhoneStatusFragmentGetViewBindingAction(
    private val fragment: ChangePhoneStatusFragment
) : () -> Unit {

    override fun invoke() {
        (fragment.viewModel as ChangePhoneStatusViewModel).onActionButtonClick()
    }
}
