package silentpayment

import com.yandex.plus.pay.api.exception.PlusPayException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.transformWhile

/** A started payment of a composite offer: collecting [flow] runs it, until it is completed or failed. */
interface SilentPaymentSession {
    val flow: Flow<SilentPaymentSessionEvent>

    /** The bank's 3-D Secure page that the running payment waits on, null while it waits on none. */
    val confirmationUrl: StateFlow<String?>
}

sealed interface SilentPaymentSessionEvent {
    object Started : SilentPaymentSessionEvent

    /** Paid: the backend's [invoiceId] succeeded. */
    data class Completed(val invoiceId: String) : SilentPaymentSessionEvent

    data class Failed(val error: PlusPayException) : SilentPaymentSessionEvent
}

/** A payment controller's [events] as a session's: collecting [start]s it, any event but Started ends it, and the end [stop]s it. */
internal fun <T> controllerSessionFlow(
    start: () -> Unit,
    events: () -> Flow<T>,
    stop: () -> Unit,
    eventOf: (T) -> SilentPaymentSessionEvent?,
): Flow<SilentPaymentSessionEvent> = flow {
    start()
    emitAll(events())
}.mapNotNull(eventOf).transformWhile { event ->
    emit(event)
    event == SilentPaymentSessionEvent.Started
}.onCompletion { stop() }
