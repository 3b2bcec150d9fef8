package paymentmethods

/** The user's payment methods as the SDK keeps them; [refresh] asks the server again. */
fun interface PaymentMethodRepository {
    suspend fun refresh()
}
