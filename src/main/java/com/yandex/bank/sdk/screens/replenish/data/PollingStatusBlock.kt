/*
 * Polls one payment's status and relays every status to the supplied collector until polling ends.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformWhile

internal class PollingStatusBlock(
    private val repository: PaymentServerRepository,
    private val paymentInfo: PaymentServerRepository.PaymentInfo,
    private val collector: FlowCollector<PaymentStatus>
) {
    suspend operator fun invoke() {
        x31.f_2.v(repository.startPollingPaymentStatus(paymentInfo.paymentId))
            .transformWhile { status ->
                emit(status)
                // The first non-Processing status is emitted before false stops collection, so
                // that final status still reaches the collector.
                status is PaymentStatus.Processing
            }
            .collect { collector.emit(it) }
    }
}
