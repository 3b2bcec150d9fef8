/*
 * Shows the offer's info text through the notifier only when the payment status is Success and has
 * a success entity with an auto top-up offer. Otherwise nothing is shown, and a null info passes
 * null text to show.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository

private class ShowPaymentErrorNotification(private val fragment: ReplenishFragment) : () -> Unit {

    override fun invoke() {
        val viewModel = fragment.viewModel
        (viewModel.state.paymentStatus as? PaymentRepository.PaymentStatus.Success)
            ?.replenishSuccessEntity
            ?.autoTopupOffer
            ?.let { viewModel.notifier.show(it.info?.text) }
    }
}
