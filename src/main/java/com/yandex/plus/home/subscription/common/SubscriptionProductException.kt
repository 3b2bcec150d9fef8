/*
 * Sealed set of exceptions for failures while resolving a subscription product, each case carrying
 * its own diagnostic data.
 */
package com.yandex.plus.home.subscription.common

import com.yandex.plus.core.data.subscription.SubscriptionConfiguration

sealed class SubscriptionProductException(
    override val cause: Throwable? = null,
) : Exception(null, cause) {

    /**
     * Final and null, so no subclass can set a message; details live in each data class's
     * properties.
     */
    final override val message: String? = null

    /**
     * The payment method is private, so it is reachable only through the data class's generated
     * equals, hashCode and toString.
     */
    data class InvalidPaymentMethod(
        private val paymentMethod: SubscriptionConfiguration.Subscription.PaymentMethod,
    ) : SubscriptionProductException()

    data class GetProductError(
        override val cause: Throwable?,
    ) : SubscriptionProductException(cause)

    data class NoOffersByVendor(
        val vendorType: String,
        val offersIds: List<String>,
    ) : SubscriptionProductException()
}
