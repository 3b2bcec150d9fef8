package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import com.yandex.plus.core.paytrace.PaymentTrace

/** The payment screens' side of the payment flow. */
internal interface TarifficatorPaymentCoordinator {
    fun onAction(action: PaymentAction, trace: PaymentTrace?)

    fun dismiss()

    fun updateTrace(trace: PaymentTrace?)
}
