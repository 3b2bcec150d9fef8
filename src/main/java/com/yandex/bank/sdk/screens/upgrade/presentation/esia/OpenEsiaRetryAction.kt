/*
 * Retry callback that forwards to the owning fragment's view model, reading it only at the moment
 * it is invoked.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.esia

internal class OpenEsiaRetryAction(
    private val owner: OpenEsiaFragment
) : () -> Unit {

    override fun invoke() {
        val viewModel = owner.viewModel
        viewModel.retry()
    }
}
