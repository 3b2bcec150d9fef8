/*
 * Translates each polling result into a PaymentStatus and passes it straight to the downstream
 * collector. Error, Failed and Timeout become Failure, Pending and Waiting become Processing, and
 * Ready becomes Success.
 */
package com.yandex.bank.sdk.screens.replenish.data

import com.yandex.bank.feature.autotopup.api.domain.toReplenishSuccessful
import com.yandex.bank.sdk.network.dto.PaymentInfoResponse
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus

import java.math.BigDecimal

import kotlinx.coroutines.flow.FlowCollector

import polling.PollingResult
import replenish.ReplenishSuccessInfo

internal class StatusMappingCollector(
    private val downstream: FlowCollector<PaymentStatus>,
    private val repository: PaymentServerRepository
) : FlowCollector<PollingResult> {

    override suspend fun emit(value: PollingResult) {
        val result = with(repository) {
            when (value) {
                is PollingResult.Error -> {
                    // Title and subtitle form one message on two lines, so title Declined and
                    // subtitle Try later give Declined, then Try later below it.
                    PaymentStatus.Failure(
                        Exception("${value.title}\n${value.subtitle}")
                    )
                }
                is PollingResult.Pending, PollingResult.Waiting -> {
                    PaymentStatus.Processing
                }
                is PollingResult.Ready -> {
                    // Missing data or amount gives an amount of zero; the last widget, if present,
                    // is converted with toReplenishSuccessful, otherwise that field is null.
                    val response = value.data as PaymentInfoResponse?
                    PaymentStatus.Success(ReplenishSuccessInfo(
                        response?.paymentInfoDetails?.money?.amount ?: BigDecimal(0.0),
                        response?.widgets?.lastOrNull()?.let { widget ->
                            widget.toReplenishSuccessful()
                        }
                    ))
                }
                is PollingResult.Failed -> {
                    PaymentStatus.Failure(value.throwable)
                }
                is PollingResult.Timeout -> {
                    PaymentStatus.Failure(IllegalStateException("Timeout state not supported"))
                }
            }
        }

        downstream.emit(result)
    }

}
