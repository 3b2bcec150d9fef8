package paymentsdk

import paymentmethods.PaymentMethodEntity

/** Pays a purchase that the bank created: [startPayment] readies the payment of its token, the outcome pays it. */
interface PaymentApi {
    fun startPayment(paymentToken: String, onPaymentSuccess: (PaymentOutcome) -> Unit, onPaymentFailure: (Throwable) -> Unit)

    /** Drops the payment under way. */
    fun reset()
}

/** A payment ready to be made: [start] pays it as [Params] say. */
interface PaymentOutcome {
    fun start(params: Params, onPaymentSuccess: () -> Unit, onPaymentFailure: (Throwable) -> Unit)

    fun cancel()

    /** The method to pay with. */
    data class Params(val paymentMethod: PaymentMethodEntity)
}
