package nativepayment

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayException
import kotlinx.coroutines.flow.Flow

/** One card payment of a composite offer: started, its events observed, then released. */
internal interface NativePaymentController {
    fun start()
    fun release()
    fun getEvents(): Flow<NativePaymentEvent>
}

internal sealed interface NativePaymentEvent {
    val paymentParams: TarifficatorPaymentParams

    data class Start(override val paymentParams: TarifficatorPaymentParams) : NativePaymentEvent
    data class Success(override val paymentParams: TarifficatorPaymentParams, val invoiceId: String) : NativePaymentEvent
    data class Error(override val paymentParams: TarifficatorPaymentParams, val invoiceId: String?, val exception: PlusPayException) : NativePaymentEvent
    /** The payment waits for the user on the bank's 3-D Secure page at [url]. */
    data class Show3ds(override val paymentParams: TarifficatorPaymentParams, val url: String) : NativePaymentEvent
    /** The 3-D Secure page is done with: the payment goes on. */
    data class Hide3ds(override val paymentParams: TarifficatorPaymentParams) : NativePaymentEvent
}
