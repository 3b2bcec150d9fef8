/*
 * Runs an in-app purchase through the PlusPay SDK and translates the payment job's events into the
 * UI's payment events. Only one job is kept: starting a new payment cancels the previous job
 * before creating and starting the next one. The returned flow is cold and reads currentPaymentJob
 * only when collected. It forwards Started, SendingReceipt, Error and Success events and drops all
 * others.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.PlusPay
import purchase.PaymentJob
import purchase.PaymentJobEvent
import events.PaymentEvent
import com.yandex.plus.core.analytics.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.UUID

internal class InAppUIPaymentInteractor(
    private val plusPay: PlusPay,
    private val logger: Logger,
) {
    private var currentPaymentJob: PaymentJob? = null

    fun startInAppPayment(
        option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): Flow<PaymentEvent> {
        logger.log(PayUILogTag.PAYMENT, "Start in-app payment")
        currentPaymentJob?.cancel()
        // Cleared before creation so that, if createPayment throws, the field does not keep
        // pointing at the cancelled job.
        currentPaymentJob = null
        currentPaymentJob = plusPay.createPayment(
            purchaseOption = option,
            paymentAnalyticsParams = params,
            paymentSessionId = sessionId,
            expectedSyncTypes = syncTypes,
        ).also(PaymentJob::start)
        return flow {
            // The job is looked up at collection time, not when the flow is returned, and if the
            // field is null the flow completes without emitting.
            currentPaymentJob?.events()?.collect { jobEvent ->
                when (jobEvent) {
                    is PaymentJobEvent.Started -> {
                        // One Started job event yields two UI events, Started and then an Initial
                        // Loading, both tagged InApp.
                        emit(PaymentEvent.Started(PlusPayPaymentType.InApp, jobEvent.paymentParams))
                        emit(PaymentEvent.Loading(PlusPayLoadingType.Initial, PlusPayPaymentType.InApp, jobEvent.paymentParams))
                    }

                    is PaymentJobEvent.SendingReceipt -> {
                        emit(PaymentEvent.Loading(PlusPayLoadingType.SendingReceipt(PlusPayPaymentType.InApp), PlusPayPaymentType.InApp, jobEvent.paymentParams))
                    }

                    is PaymentJobEvent.Error -> {
                        // CONNECTION_ERROR becomes a ConnectionError, CANCEL becomes Cancelled
                        // rather than an error, and any other status is reported as
                        // UnexpectedError.
                        val event = when (jobEvent.status) {
                            GooglePlayBuyResult.ErrorStatus.CONNECTION_ERROR -> {
                                PaymentEvent.Error(PlusPayErrorReason.ConnectionError, PlusPayPaymentType.InApp, jobEvent.paymentParams)
                            }

                            GooglePlayBuyResult.ErrorStatus.CANCEL -> PaymentEvent.Cancelled(jobEvent.paymentParams)
                            else -> PaymentEvent.Error(PlusPayErrorReason.UnexpectedError, PlusPayPaymentType.InApp, jobEvent.paymentParams)
                        }
                        emit(event)
                    }

                    is PaymentJobEvent.Success -> {
                        emit(PaymentEvent.Success(PlusPayPaymentType.InApp, jobEvent.paymentParams))
                    }

                    else -> {}
                }
            }
        }
    }
}
