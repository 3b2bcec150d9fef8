package paymentevents

/** What a silent payment session tells its screen. */
internal sealed interface PaymentSessionEvent {
    /** Nothing for the screen (the payment started or goes on). */
    object Ignored : PaymentSessionEvent
    object Completed : PaymentSessionEvent
    data class Failed(val message: String?) : PaymentSessionEvent
    /** The offer cannot be paid silently: the regular flow is to pay it. */
    object Retry : PaymentSessionEvent
    /** The session is over: the flow closes. */
    object Closed : PaymentSessionEvent
    object Cancelled : PaymentSessionEvent
}
