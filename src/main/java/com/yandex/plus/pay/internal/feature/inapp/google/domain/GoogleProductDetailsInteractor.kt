package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleProductDetailsInteractor

/**
 * Looks up one id and uses only the first match. An empty list throws
 * GoogleProductDetailsNotFoundException.
 */
internal suspend fun GoogleProductDetailsInteractor.getSubscriptionDetails(
    productId: String,
    trace: PaymentTrace
): GoogleProductDetails.Subscription {
    return getSubscriptionDetailsList(listOf(productId), trace).firstOrNull()
        ?: throw GoogleProductDetailsNotFoundException()
}
