package paymentcontrol

import interactor.PurchaseResult

/** Hears how a Google Play payment of the page ended. */
interface PaymentListener {
    fun onResult(result: PurchaseResult)
}
