package repositories

import paymentmethods.PaymentMethods

/** Where the top-up's methods come from. */
internal interface PaymentMethodsRepository {
    suspend fun getPaymentMethods(): Result<PaymentMethods>
}
