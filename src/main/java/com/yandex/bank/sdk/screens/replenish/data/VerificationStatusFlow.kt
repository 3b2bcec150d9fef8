/*
 * Adapts a flow of verification statuses into payment statuses. Each collect wraps the downstream
 * collector in a mapping collector, so every source value is translated and passed on in order as
 * it arrives.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus as PaymentProcessState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import verification.Verification

internal class VerificationStatusFlow(
    private val source: Flow<Verification.Status>
) : Flow<PaymentProcessState> {
    /**
     * Each collect call starts a fresh collection of the source, with a new wrapping collector.
     */
    override suspend fun collect(collector: FlowCollector<PaymentProcessState>) =
        source.collect(VerificationStatusCollector(collector))
}

private class VerificationStatusCollector(
    private val downstream: FlowCollector<PaymentProcessState>
) : FlowCollector<Verification.Status> {
    override suspend fun emit(value: Verification.Status) = downstream.emit(map(value))

    companion object {
        // Every status other than Idle and Required, including any added later, maps to Processing: the check passed.
        fun map(status: Verification.Status) = when (status) {
            Verification.Status.Idle -> PaymentProcessState.Idle
            is Verification.Status.Required -> PaymentProcessState.Needed3ds(status.params)
            else -> PaymentProcessState.Processing
        }
    }
}
