package paymentcallbacksholder

/**
 * What the host of the payment flow hands its screens' view models: what its pay button does, and
 * where a 3-D Secure page is shown and hidden.
 */
class PaymentCallbacksHolder(
    val show3ds: (String) -> Unit,
    val hide3ds: () -> Unit,
) {
    /** The current screen's pay button action. */
    var payAction: (() -> Unit)? = null
}
