/*
 * Declares value records for steps of a pay-button purchase flow: receiving subscription info,
 * starting native or in-app payment for a product, failures when matching a product by purchase
 * type or product id, and the payment outcome. Each record carries both @Serializable and
 * @Parcelize, so it can be encoded with kotlinx.serialization and also passed through an Android
 * Parcel.
 */
package com.yandex.plus.home.pay.product

import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.PurchaseType
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Being sealed, its direct implementations are fixed at compile time, so a when over them can be
 * exhaustive.
 */
sealed interface ProductWebPayButtonOperation : PlusPayOperation {
    @Serializable
    @Parcelize
    data class GetProductsResponse(val subscriptionInfo: SubscriptionInfo) : ProductWebPayButtonOperation

    /**
     * Unlike GetProductsResponse, subscriptionInfo is nullable here, so the error can be recorded
     * even when no info arrived.
     */
    @Serializable
    @Parcelize
    data class GetProductsResponseError(val subscriptionInfo: SubscriptionInfo?) : ProductWebPayButtonOperation

    @Serializable
    @Parcelize
    data class StartNativePayment(val product: SubscriptionProduct) : ProductWebPayButtonOperation

    @Serializable
    @Parcelize
    data class StartInAppPayment(val product: SubscriptionProduct) : ProductWebPayButtonOperation

    @Serializable
    @Parcelize
    data class InvalidPurchaseTypeError(val purchaseType: PurchaseType) : ProductWebPayButtonOperation

    /**
     * A singleton object, since this error carries no data.
     */
    @Serializable
    @Parcelize
    object NullSubscriptionInfoError : ProductWebPayButtonOperation

    /**
     * products is nullable, so the record can describe a missing list as well as a list lacking
     * the requested purchase type.
     */
    @Serializable
    @Parcelize
    data class NoProductsForPurchaseTypeError(
        val products: List<SubscriptionProduct>?,
        val purchaseType: PurchaseType,
    ) : ProductWebPayButtonOperation

    @Serializable
    @Parcelize
    data class NoProductsWithProductIdError(
        val products: List<SubscriptionProduct>?,
        val purchaseType: PurchaseType,
        val productId: String,
    ) : ProductWebPayButtonOperation

    /**
     * These three outcome records implement ProductNativePayButtonOperation instead of the
     * enclosing interface, although they are nested here.
     */
    @Serializable
    @Parcelize
    data class PaymentSuccess(
        val product: SubscriptionProduct,
        val purchaseType: PurchaseType,
    ) : ProductNativePayButtonOperation

    @Serializable
    @Parcelize
    data class PaymentCancelled(
        val product: SubscriptionProduct,
        val purchaseType: PurchaseType,
    ) : ProductNativePayButtonOperation

    /**
     * Keeps the PayError together with the product and purchase type whose payment failed.
     */
    @Serializable
    @Parcelize
    data class PaymentError(
        val product: SubscriptionProduct,
        val purchaseType: PurchaseType,
        val error: PayError,
    ) : ProductNativePayButtonOperation
}
