package silentpayment

import com.yandex.plus.pay.api.exception.PlusPayException
import kotlinx.coroutines.flow.Flow

/** A started payment of a composite offer: collecting [flow] runs it, until it is completed or failed. */
interface SilentPaymentSession {
    val flow: Flow<SilentPaymentSessionEvent>
}

sealed interface SilentPaymentSessionEvent {
    object Started : SilentPaymentSessionEvent

    /** Paid: the backend's [invoiceId] succeeded. */
    data class Completed(val invoiceId: String) : SilentPaymentSessionEvent

    data class Failed(val error: PlusPayException) : SilentPaymentSessionEvent
}
