package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

/** What the payment screen asks of the running payment: choose another card, or pay again as configured. */
internal sealed interface PaymentAction {
    object SelectCard : PaymentAction
    object Reconfigure : PaymentAction
}
