package paymentevents

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The payment flow's states, for whoever waits on a payment outside its screens (the app's
 * payment channel). A state sent while nobody listens is dropped.
 */
object PaymentEventBus {

    private val states = MutableSharedFlow<PaymentState>(extraBufferCapacity = 64)

    val paymentStates: SharedFlow<PaymentState> = states.asSharedFlow()

    fun send(state: PaymentState) {
        states.tryEmit(state)
    }
}
