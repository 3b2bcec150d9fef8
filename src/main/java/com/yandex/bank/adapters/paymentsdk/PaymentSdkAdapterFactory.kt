/*
 * Supplies PaymentSdkAdapter instances; each create() call returns a new PaymentSdkAdapterImpl.
 */
package com.yandex.bank.adapters.paymentsdk

import com.yandex.bank.adapters.paymentsdk.impl.PaymentSdkAdapterImpl
import paymentadapter.PaymentSdkAdapter

class PaymentSdkAdapterFactory {

    fun create(): PaymentSdkAdapter {
        return PaymentSdkAdapterImpl()
    }
}
