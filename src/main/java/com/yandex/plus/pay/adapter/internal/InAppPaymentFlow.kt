/*
 * Exposes in-app purchase states as adapter results. Each collect call collects the source again
 * through a new InAppPaymentCollector that wraps the caller's collector.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import inapp.InAppPurchaseState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InAppPaymentFlow(
    private val source: Flow<InAppPurchaseState>
) : Flow<PlusPaySdkAdapter.PurchaseResult> {

    override suspend fun collect(collector: FlowCollector<PlusPaySdkAdapter.PurchaseResult>) {
        source.collect(InAppPaymentCollector(collector))
    }
}
