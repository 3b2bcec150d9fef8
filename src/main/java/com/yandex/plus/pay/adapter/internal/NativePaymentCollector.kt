/*
 * Converts payment states into native payment results for a downstream collector. Success emits
 * Success, and an error emits a Failure whose PaymentException holds the state's reason. Every
 * other state, including 3DS confirmation, is dropped.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.coroutines.flow.FlowCollector
import payment.PaymentState

class NativePaymentCollector(
    private val downstream: FlowCollector<PlusPaySdkAdapter.NativePaymentResult>
) : FlowCollector<PaymentState> {

    override suspend fun emit(value: PaymentState) {
        when (value) {
            is PaymentState.Success -> downstream.emit(PlusPaySdkAdapter.NativePaymentResult.Success)
            is PaymentState.Error -> {
                // The reason is kept so downstream can tell why the payment failed.
                downstream.emit(
                    PlusPaySdkAdapter.NativePaymentResult.Failure(
                        PlusPaySdkAdapter.PaymentException(
                            reason = value.reason
                        )
                    )
                )
            }
            else -> Unit
        }
    }
}
