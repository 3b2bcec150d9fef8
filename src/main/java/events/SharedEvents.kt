package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.response.ColumnStatus
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

/** What happens to the payment of an order, by the order's id. */
sealed class PaymentEvent(val orderId: String) {
    class Started(orderId: String) : PaymentEvent(orderId)

    /** The payment created the order on the server ([payload], [details] its raw answer if kept). */
    class Ordered(val payload: FuelingOrder, val details: String?) : PaymentEvent(payload.orderId)

    /** The order is paid for [offer]. */
    class Completed(val payload: FuelingOrder, val details: String?, val offer: Offer?) : PaymentEvent(payload.orderId)

    class Cancelled(orderId: String) : PaymentEvent(orderId)
}

/** The order sheet's shared streams: payments of its orders, and the state of the pump paid after fuelling. */
object SharedEvents {

    /** The payments of orders, from the payment flow's order events. */
    val paymentEvents: Flow<PaymentEvent> = OrderEventBus.events.mapNotNull { event ->
        (event as? OrderEvent.OrderCreated)?.let { PaymentEvent.Ordered(it.order, it.json) }
    }

    /** Any payment of an order. */
    val payments: Flow<PaymentEvent> get() = paymentEvents

    /** The last state that the pump paid after fuelling reported. */
    val columnStatus = MutableSharedFlow<ColumnStatus>(replay = 1)

    /** Whether the payment of a fuelling paid afterwards was opened. */
    val paymentShown = MutableStateFlow(false)
}
