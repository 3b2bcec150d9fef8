/*
 * Declares lookup of subscription product details for a list of ids, plus a single-id helper that
 * throws GoogleProductDetailsNotFoundException when the lookup returns no entries.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.core.paytrace.PaymentTrace

internal interface GoogleProductDetailsInteractor {
    suspend fun getSubscriptionDetailsList(list: List<String>, trace: PaymentTrace): List<GoogleProductDetails.Subscription>
}

internal class GoogleProductDetailsNotFoundException : Exception()

internal suspend fun GoogleProductDetailsInteractor.getSubscriptionDetails(
    productId: String,
    trace: PaymentTrace
): GoogleProductDetails.Subscription {
    /**
     * Only the first returned entry is used.
     */
    return getSubscriptionDetailsList(listOf(productId), trace).firstOrNull()
        ?: throw GoogleProductDetailsNotFoundException()
}
