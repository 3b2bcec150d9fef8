/*
 * Each call builds a new PaymentViewModelFactory from the holder's current payment component and
 * the function that makes a ViewModel from that component.
 */
package com.yandex.plus.pay.ui.internal.utils

import androidx.lifecycle.ViewModel
import com.yandex.plus.pay.ui.core.internal.di.PaymentViewModelFactory
import di.PaymentComponent
import holder.PaymentComponentHolder

internal class PaymentViewModelProvider(
    private val component: PaymentComponentHolder,
    private val factory: (PaymentComponent) -> ViewModel
) : () -> Any {

    override fun invoke(): Any {
        return PaymentViewModelFactory(component.paymentComponent(), factory)
    }
}
