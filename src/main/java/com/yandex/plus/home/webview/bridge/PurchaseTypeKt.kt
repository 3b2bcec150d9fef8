/*
 * Maps the bridge's PurchaseType to the analytics purchase type, and maps a subscription payment
 * method to the bridge's PurchaseType.
 */
@file:JvmName("PurchaseTypeKt")

package com.yandex.plus.home.webview.bridge

import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.PurchaseType as StatPurchaseType

/**
 * HOST and DEPRECATED_HOST both report as the analytics HOST value. UNKNOWN is the only case that
 * returns null.
 */
internal fun PurchaseType.toStatPurchaseType(): StatPurchaseType? {
    return when (this) {
        PurchaseType.NATIVE -> StatPurchaseType.NATIVE
        PurchaseType.INAPP -> StatPurchaseType.INAPP
        PurchaseType.HOST,
        PurchaseType.DEPRECATED_HOST -> StatPurchaseType.HOST
        PurchaseType.WEB -> StatPurchaseType.WEB
        PurchaseType.UNKNOWN -> null
    }
}

/**
 * The when has no else branch, so adding a PaymentMethod constant stops compilation here until it
 * is mapped.
 */
internal fun Subscription.PaymentMethod.toPurchaseType(): PurchaseType {
    return when (this) {
        Subscription.PaymentMethod.IN_APP -> PurchaseType.INAPP
        Subscription.PaymentMethod.NATIVE -> PurchaseType.NATIVE
        Subscription.PaymentMethod.UNKNOWN -> PurchaseType.UNKNOWN
    }
}
