package repositories

import paymentmethods.PaymentMethods

/** Where the top-up's methods come from. */
internal interface PaymentMethodsRepository {
    suspend fun getPaymentMethods(): Result<PaymentMethods>
}

/** The amounts suggested for a top-up; none when the server gives none. */
internal interface SuggestsRepository {
    suspend fun getSuggests(): suggestmodel.Suggests
}
