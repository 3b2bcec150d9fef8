package paymentmodel

/** A step of a payment: a 3-D Secure page to show or hide, or the payment made. */
sealed class PaymentOutcome {
    data class Show3ds(val url: String) : PaymentOutcome()
    object Hidden : PaymentOutcome()
    object Paid : PaymentOutcome()
}
