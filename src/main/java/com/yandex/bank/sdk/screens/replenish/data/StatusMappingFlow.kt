/*
 * Turns a polling-result flow into a payment-status flow lazily: each collect call subscribes
 * upstream through a new StatusMappingCollector wrapping the caller's collector.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import polling.PollingResult

internal class StatusMappingFlow(
    private val upstream: Flow<PollingResult>,
    private val repository: PaymentServerRepository
) : Flow<PaymentStatus> {

    override suspend fun collect(collector: FlowCollector<PaymentStatus>) {
        upstream.collect(StatusMappingCollector(collector, repository))
    }
}
