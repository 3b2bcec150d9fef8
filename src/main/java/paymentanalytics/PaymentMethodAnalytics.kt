package paymentanalytics

import paymentmethods.PaymentMethodEntity

/** The method as the analytics events name it: its kind and id. */
fun PaymentMethodEntity?.toAnalyticsMap(): Map<String, String>? = when (this) {
    null -> null
    is PaymentMethodEntity.Card -> mapOf("type" to "card", "id" to id)
    is PaymentMethodEntity.SbpBank -> mapOf("type" to "sbp", "id" to id, "bank" to bankId)
}
