/*
 * Runs one status request for a payment and publishes the matching polling result into the shared
 * state flow. Once the payment reaches SUCCESS or FAILED, it also refreshes the balance.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.PaymentInfoResponse
import kotlinx.coroutines.flow.MutableStateFlow
import polling.PollingResult

internal suspend fun PaymentServerRepository.pollPaymentStatus(
    paymentId: String,
    statusFlow: MutableStateFlow<PollingResult<PaymentInfoResponse>>
) {
    // A failed call is rethrown here, so the flow keeps its previous value and no balance refresh
    // happens.
    val response = apiCall { paymentStatusRequest(paymentId) }.getOrThrow()
    val newPollingResult: PollingResult<PaymentInfoResponse> = when (response.status) {
        PaymentInfoResponse.Status.CREATED,
        PaymentInfoResponse.Status.PROCESSING -> PollingResult.Processing()
        // FAILED carries empty texts and no payload.
        PaymentInfoResponse.Status.FAILED -> PollingResult.Error(Text.Empty, Text.Empty, null)
        PaymentInfoResponse.Status.SUCCESS -> PollingResult.Success(response)
    }
    statusFlow.value = newPollingResult
    // The flow is updated first, so observers already hold the final state while the balance
    // refresh runs.
    when (response.status) {
        PaymentInfoResponse.Status.SUCCESS,
        PaymentInfoResponse.Status.FAILED -> balanceUpdater.update()
        else -> Unit
    }
}
