package paymentcontrol

import interactor.PurchaseResult

/** Tells the page that a Google Play payment started and how it ended. */
class InAppPaymentListenerImpl(
    private val onStarted: () -> Unit,
    private val onPurchaseResult: (PurchaseResult) -> Unit,
) : PaymentListener {

    fun onPaymentStarted() = onStarted()

    override fun onResult(result: PurchaseResult) = onPurchaseResult(result)
}
