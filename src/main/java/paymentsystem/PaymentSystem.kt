package paymentsystem

import com.yandex.payment.sdk.core.data.CardPaymentSystem

/** The payment system that a card type's system name stands for; Unknown for any other name. */
fun String.toCardPaymentSystem(): CardPaymentSystem =
    CardPaymentSystem.values().firstOrNull { it.name.equals(this, ignoreCase = true) } ?: CardPaymentSystem.Unknown
