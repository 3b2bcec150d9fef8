package registry

import paystate.PaymentEventBus
import paystate.PaymentState

/** Where a payment under way registers its event bus and state by payment token; nothing reads them back, so none is kept. */
object ActivityDrawables {
    fun register(token: String, payment: Pair<PaymentEventBus, PaymentState>) = Unit
}
