package com.yandex.bank.feature.transfer.internal.screens.result.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import payments.Payment
import resultstate.TransferResultState

/**
 * Emits the payment of every [TransferResultState] that is not in a final status
 * and has a payment.
 */
internal class MappedPaymentFlow(
    private val upstream: Flow<TransferResultState>,
) : Flow<Payment> {

    /**
     * Each upstream state emits at most one payment. Final-status states and states with a null
     * paymentStatus are skipped. Repeated payments are not deduplicated.
     */
    override suspend fun collect(collector: FlowCollector<Payment>) {
        upstream.collect { state ->
            if (!state.isFinalStatusState) {
                state.paymentStatus?.let { collector.emit(it) }
            }
        }
    }
}
