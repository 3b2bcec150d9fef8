/*
 * Starts the stored payment in the payment API via the repository on each invocation.
 */
package com.yandex.bank.sdk.screens.replenish.data

internal class PaymentResultBlock(
    private val repository: PaymentServerRepository,
    private val paymentInfo: PaymentServerRepository.PaymentInfo
) {
    suspend operator fun invoke() = repository.startPaymentInPaymentApi(paymentInfo)
}
