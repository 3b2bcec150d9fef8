package registry

import java.util.concurrent.ConcurrentHashMap
import paystate.PaymentEventBus
import paystate.PaymentState

/** The payments under way: the event bus and state of each, by payment token. */
object ActivityDrawables {
    private val payments = ConcurrentHashMap<String, Pair<PaymentEventBus, PaymentState>>()

    fun register(token: String, payment: Pair<PaymentEventBus, PaymentState>) {
        payments[token] = payment
    }
}
