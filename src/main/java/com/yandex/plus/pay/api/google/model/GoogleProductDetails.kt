/*
 * Wraps a Play Billing ProductDetails in one of three typed forms: a subscription with its offers
 * and their pricing phases, a one-time purchase with a single price, or an unknown product. Every
 * form keeps the original object, and productId is read from it.
 */
package com.yandex.plus.pay.api.google.model

import com.android.billingclient.api.ProductDetails

internal sealed class GoogleProductDetails {

    abstract val original: ProductDetails

    /**
     * Computed from original on each read, so it always matches the wrapped details.
     */
    val productId: String
        get() = original.productId

    data class Subscription(override val original: ProductDetails, val offers: List<Offer>) : GoogleProductDetails() {
        data class Offer(
            val basePlanId: String,
            val offerId: String?,
            val offerToken: String,
            val offerTags: List<String>,
            val phases: List<Phase>
        )

        /**
         * priceAmountMicros is the price times one million, for example 1990000 for 1.99 in
         * priceCurrencyCode, while formattedPrice is the ready display text.
         */
        data class Phase(
            val billingCycleCount: Int,
            val recurrenceMode: RecurrenceMode,
            val priceAmountMicros: Long,
            val billingPeriod: String,
            val formattedPrice: String,
            val priceCurrencyCode: String
        ) {
            enum class RecurrenceMode {
                INFINITE_RECURRING,
                FINITE_RECURRING,
                NON_RECURRING,
                UNKNOWN
            }
        }
    }

    data class OneTime(
        override val original: ProductDetails,
        val priceAmountMicros: Long,
        val formattedPrice: String,
        val priceCurrencyCode: String
    ) : GoogleProductDetails()

    /**
     * Корявый продукт.
     */
    data class Unknown(override val original: ProductDetails) : GoogleProductDetails()
}
