package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

/** What becomes of an order that the order sheet handed to payment, by the order's id. */
sealed class OrderEvent(val orderId: String) {
    /** The order was created on the server ([json] is its raw answer, if kept): the sheet shows its fuelling. */
    class OrderCreated(val order: FuelingOrder, val json: String?) : OrderEvent(order.orderId)
}

/** Carries order events from the payment flow (its own activity) to the order sheet that waits on them. */
object OrderEventBus {

    private val flow = MutableSharedFlow<OrderEvent>(extraBufferCapacity = 16)

    val events: SharedFlow<OrderEvent> = flow.asSharedFlow()

    fun send(event: OrderEvent) {
        flow.tryEmit(event)
    }
}
