package paystate

import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import java.util.concurrent.CopyOnWriteArrayList
import paymentmodel.PaymentOutcome
import paymentresult.ResultCallback

/** Where the payment of one token stands, and the callback its payment answers through. */
class PaymentState {
    enum class Status { NotStarted, InProgress }

    var status = Status.NotStarted

    /** Hands the payment's answers on to the [delegate] of the pay under way. */
    class CallbackProxy : ResultCallback<PaymentOutcome, PaymentKitError> {
        var delegate: ResultCallback<PaymentOutcome, PaymentKitError>? = null

        override fun onSuccess(value: PaymentOutcome) {
            delegate?.onSuccess(value)
        }

        override fun onError(error: PaymentKitError) {
            delegate?.onError(error)
        }
    }

    val callbackProxy = CallbackProxy()
}

/** The steps of a payment, handed to every listener subscribed. */
class PaymentEventBus {
    private val listeners = CopyOnWriteArrayList<PaymentEventListener>()

    fun subscribe(listener: PaymentEventListener) {
        listeners += listener
    }

    fun post(outcome: PaymentOutcome) = listeners.forEach { it.onEvent(outcome) }
}

/** Hands each step of the payment to [completion]; [cvnAction] is what the payer's screen does to give a card's security code. */
class PaymentEventListener(
    private val completion: ResultCallback<PaymentOutcome, PaymentKitError>,
    val cvnAction: () -> Unit,
) {
    fun onEvent(outcome: PaymentOutcome) = completion.onSuccess(outcome)
}

/** A payment's answers on the UI thread: its steps go through [eventBus] to the listeners, a failure to [completion]. */
class PaymentCompletionCallback(
    private val completion: ResultCallback<PaymentOutcome, PaymentKitError>,
    private val eventBus: PaymentEventBus,
) : ResultCallback<PaymentOutcome, PaymentKitError> {

    override fun onSuccess(value: PaymentOutcome) = runOnUiThread { eventBus.post(value) }

    override fun onError(error: PaymentKitError) = runOnUiThread { completion.onError(error) }
}
