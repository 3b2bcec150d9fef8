/*
 * Turns a polling failure into a payment state: a coroutine timeout is reported as Completed, and
 * any other throwable becomes Failure carrying that error.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentProcessState
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<PaymentProcessState>.emitPollingError(error: Throwable) {
    emit(
        if (error is TimeoutCancellationException) {
            PaymentProcessState.Completed
        } else {
            PaymentProcessState.Failure(error)
        }
    )
}
