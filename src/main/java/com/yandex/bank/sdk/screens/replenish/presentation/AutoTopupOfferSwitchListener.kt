/*
 * Responds to the auto top-up offer switch after a successful payment. It copies the offer with
 * the new enabled flag, marks the state as loading and passes the copy to the view model in a
 * coroutine.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository
import kotlinx.coroutines.launch

private class AutoTopupOfferSwitchListener(
    private val fragment: ReplenishFragment
) : (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {
        val viewModel = fragment.viewModel
        // If the status is not Success, has no success entity or carries no offer, the call
        // returns here and leaves the state unchanged.
        val currentStatus = viewModel.state.paymentStatus as? PaymentRepository.PaymentStatus.Success
            ?: return
        val replenishSuccessEntity = currentStatus.replenishSuccessEntity ?: return

        val autoTopupOffer = replenishSuccessEntity.autoTopupOffer
            ?: return

        val newAutoTopupOffer = autoTopupOffer.copy(isEnabled = checked)

        // Loading is set before the launch, so the state shows it before the view model's suspend
        // call starts.
        viewModel.state = viewModel.state.copy(autoTopupStatus = AutoTopupStatus.LOADING)

        viewModel.viewModelScope.launch {
            viewModel.onAutoTopupOfferSwitchClick(newAutoTopupOffer, replenishSuccessEntity)
        }
    }
}
