/*
 * Exposes payment states as native payment results. Each collect call collects the source again
 * through a new NativePaymentCollector that wraps the caller's collector.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import payment.PaymentState

class NativePaymentFlow(
    private val source: Flow<PaymentState>
) : Flow<PlusPaySdkAdapter.NativePaymentResult> {

    override suspend fun collect(collector: FlowCollector<PlusPaySdkAdapter.NativePaymentResult>) {
        source.collect(NativePaymentCollector(collector))
    }
}
