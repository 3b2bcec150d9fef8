/*
 * A PaymentOption callback that ignores the chosen option and only signals the manager's
 * payment-select stream.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff

import com.yandex.payment.sdk.model.data.PaymentOption
import debtoff.DebtOffManager

class SubscribeToPaymentSelectLambda(private val manager: DebtOffManager) : (PaymentOption) -> Unit {
    override fun invoke(p1: PaymentOption) {
        manager.paymentSelectEvents.tryEmit(Unit)
    }
}
