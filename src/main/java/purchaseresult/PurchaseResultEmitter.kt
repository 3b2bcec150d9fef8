package purchaseresult

/** Hands the host the purchases made on a page. */
interface PurchaseResultEmitter {
    fun onSubscriptionBought(productId: String)
}
