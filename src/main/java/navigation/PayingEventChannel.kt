package navigation

import paymentevents.PaymentEventBus
import paymentevents.PaymentState

/**
 * Hands the paying screen's states on to the payment flow's listeners (PaymentEventBus): fueling
 * and completion mean the order is paid, cancel and errors that it failed.
 */
object PayingEventChannel {

    fun send(state: PayingViewState) {
        PaymentEventBus.send(
            when (state) {
                is PayingViewState.Loading -> PaymentState.Loading(state.orderId, state.message)
                is PayingViewState.Fueling -> PaymentState.Success(state.orderId, state.orderId)
                is PayingViewState.Completed -> PaymentState.Success(state.orderId, state.orderId)
                is PayingViewState.Canceled -> PaymentState.Canceled(state.orderId, state.description)
                is PayingViewState.Error -> PaymentState.Failure(state.orderId, state.message)
            }
        )
    }
}
