package analyticsparams

import paymentmethods.PaymentMethodEntity

/** The payment method as analytics events carry it: its kind and id. */
internal fun paymentMethodParams(method: PaymentMethodEntity?): Map<String, Any?> = mapOf(
    "type" to when (method) {
        is PaymentMethodEntity.Card -> "card"
        is PaymentMethodEntity.SbpBank -> "sbp"
        null -> null
    },
    "id" to method?.id,
)
