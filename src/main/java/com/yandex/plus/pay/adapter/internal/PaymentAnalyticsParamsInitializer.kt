/*
 * Copies analytics params into a payment analytics builder. Only non-null fields are set, so the
 * builder keeps its own values for the rest.
 */
package com.yandex.plus.pay.adapter.internal

import analytics.AnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams

internal class PaymentAnalyticsParamsInitializer(
    private val analyticsParams: AnalyticsParams
) : (PlusPayPaymentAnalyticsParams.Builder) -> Unit {

    override fun invoke(builder: PlusPayPaymentAnalyticsParams.Builder) {
        with(analyticsParams) {
            paymentMethod?.let { builder.paymentMethod = it }
            orderId?.let { builder.orderId = it }
            sessionId?.let { builder.sessionId = it }
            // Each extra value is converted to a string, and a key already present in the
            // builder's extras is overwritten.
            extra?.forEach { builder.extras[it.key] = it.value.toString() }
        }
    }
}
