package com.yandex.plus.pay.ui.core.internal.experiments

import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import kotlinx.coroutines.flow.first

internal class PaymentSuccessObserver(
    private val delegate: ExperimentsPaymentDelegate,
) {

    // Waits for the first state that is not loading and starts the flow if the payment succeeded.
    suspend fun observe() {
        // Suspends until such a state arrives; later states are ignored, and first throws if the
        // flow ends without one.
        val paymentState = delegate.paymentState.first { it !is PlusPayPaymentState.Loading }
        val isPaymentSuccess = when (paymentState.takeIf { it is PlusPayPaymentState.Success }) {
            is PlusPayPaymentState.Success -> true
            else -> false
        }

        if (isPaymentSuccess) {
            delegate.flowLauncher.start()
        }
    }
}
