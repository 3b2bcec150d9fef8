/*
 * Asks the fragment's view model to enter the loading state by calling setLoading with withLoading
 * set to true.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private class SetLoadingAction(private val fragment: CardDetailsFragment) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.setLoading(withLoading = true)
    }
}
