package com.yandex.plus.pay.ui.internal.di

/** What the payment screen asks of the running payment: choose another card, or pay again as configured. */
internal sealed interface PaymentAction {
    object SelectCard : PaymentAction
    object Reconfigure : PaymentAction
}
