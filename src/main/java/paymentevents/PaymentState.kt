package paymentevents

/**
 * Where the payment of one order stands: the paying screen shows it, and the payment flow's
 * listeners (PaymentEventBus) receive it.
 */
sealed class PaymentState {
    abstract val orderId: String

    /** The order is being made or paid; message is the server's description, if any. */
    data class Loading(override val orderId: String, val message: String? = null) : PaymentState()

    /** The order was canceled, by the user, the station or the host leaving before it was paid. */
    data class Canceled(override val orderId: String, val message: String?) : PaymentState()

    /** The payment itself failed. */
    data class Failure(override val orderId: String, val errorMessage: String?) : PaymentState() {
        val message: String? get() = errorMessage
    }

    /** The payment went through. */
    data class Success(
        override val orderId: String,
        val billingOrderId: String?,
        val isThreeDSCheckingRequested: Boolean = false,
    ) : PaymentState()
}
