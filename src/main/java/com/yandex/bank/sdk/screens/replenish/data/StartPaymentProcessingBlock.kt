/*
 * Runs one replenish payment end to end: refuses to start while the repository holds a payment
 * process, starts the payment on the IO dispatcher, checks that the chosen method is offered, then
 * polls status for up to ten seconds. Failures of the start step are emitted as Failure statuses
 * rather than thrown.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.FlowCollector

internal class StartPaymentProcessingBlock(
    private val repository: PaymentServerRepository,
    private val paymentInfo: PaymentServerRepository.PaymentInfo
) {

    suspend operator fun invoke(collector: FlowCollector<PaymentStatus>) {
        if (repository.paymentProcess != null) {
            collector.emit(PaymentStatus.Failure(Exception("There is already a payment in progress.")))
            return
        }

        val paymentResultAsync = withContext(Dispatchers.IO) {
            PaymentResultBlock(repository, paymentInfo).invoke()
        }

        paymentResultAsync.mapCatching { paymentResponse ->
            val availableMethod = paymentResponse.paymentMethods()
                .firstOrNull { it.id == paymentInfo.paymentMethod.id }
            // A method id missing from the server's list fails the payment instead of falling back
            // to another method.
            if (availableMethod == null) {
                Result.failure(Exception("Payment error. ${paymentInfo.paymentMethod.id} is not available."))
            } else {
                repository.getPaymentResult(
                    paymentResponse,
                    availableMethod
                )
            }.getOrThrow()
        }.onFailure { throwable ->
            collector.emit(PaymentStatus.Failure(throwable))
            // This return leaves invoke itself because onFailure is inline, so polling never
            // starts after a failed start.
            return
        }

        try {
            withTimeout(10000L) {
                PollingStatusBlock(repository, paymentInfo, collector).invoke()
            }
        } catch (ignored: TimeoutCancellationException) {
            // Polling that outlasts the timeout is reported as completed
            repository.balanceUpdater.update()
            collector.emit(PaymentStatus.Completed)
        }
    }
}
