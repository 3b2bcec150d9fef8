/*
 * When invoked, logs the user out through the status view model's auth manager, then replaces the
 * router's root with the initial screen.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

internal class ChangePhoneStatusFragmentShowLogoutDialogAction(
    private val fragment: ChangePhoneStatusFragment
) : () -> Unit {

    override fun invoke() {
        val viewModel = fragment.viewModel as ChangePhoneStatusViewModel
        viewModel.authManager.logout()
        viewModel.router.newRootScreen(viewModel.screenFactory.initialScreen())
    }
}
