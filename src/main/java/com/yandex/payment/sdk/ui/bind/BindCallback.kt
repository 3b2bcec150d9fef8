/*
 * Feeds a binding's outcome into BindViewModel's LiveData. The 3-D Secure URL and its closing go
 * to resultState, and a bound card goes to screenState, so observers of each react separately.
 */
package com.yandex.payment.sdk.ui.bind

import binding.BindingResult
import cardform.PaymentCallback
import com.yandex.payment.sdk.core.data.PaymentKitError
import result.Result2

/** Turns the steps of a card binding into the binding screen's states. */
internal class BindCallback(private val viewModel: BindViewModel) : Result2<BindingResult, PaymentKitError> {

    override fun onSuccess(value: BindingResult) {
        when (value) {
            is BindingResult.Show3ds -> viewModel.resultState.value = BindViewModel.ResultState.Success(value.url)
            BindingResult.Hidden -> viewModel.resultState.value = BindViewModel.ResultState.Finished
            is BindingResult.Bound -> viewModel.screenState.value = BindViewModel.ScreenState.CardBound(value.card)
        }
    }

    override fun onError(error: PaymentKitError) {
        // The host's payment callbacks hear of the failure before the screen's own error state is
        // set.
        viewModel.paymentCallbacks.update(PaymentCallback.PaymentStatus.Failed(error))
        viewModel.screenState.value = BindViewModel.ScreenState.Error(error)
    }
}
