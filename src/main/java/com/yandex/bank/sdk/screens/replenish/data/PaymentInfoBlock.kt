/*
 * Fetches payment info for one fixed payment id through the repository's API each time it is
 * invoked.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.sdk.network.dto.PaymentInfoRequest

internal class PaymentInfoBlock(
    private val repository: PaymentServerRepository,
    private val paymentId: String
) {
    suspend operator fun invoke() = repository.api.paymentInfo(
        PaymentInfoRequest(paymentId)
    )
}
