/*
 * Starts a native payment for a purchase option through PlusPay and turns the payment process's
 * events into a flow of UI payment states. One process is held at a time, and each start cancels
 * the one before it. The process is started right away, before anyone collects the flow. The flow
 * reads the stored process only when it is collected, so calling start again before collecting
 * makes the earlier flow follow the newer process.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import com.yandex.plus.core.analytics.logging.Logger
import payment.PaymentProcess
import payment.PaymentProcessEvent
import com.yandex.plus.pay.PlusPay
import state.PaymentState
import java.util.UUID

internal class NativeUIPaymentInteractor(
    private val plusPay: PlusPay,
    private val logger: Logger
) {
    /**
     * The process in progress. It is null before the first start, and it is replaced on every
     * start.
     */
    private var currentPayment: PaymentProcess? = null

    fun startNativePayment(
        option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): Flow<PaymentState> {
        logger.info(PayUILogTag.PAYMENT, "Start native payment")

        currentPayment?.cancel()
        // The field is cleared before createPayment runs, so if that call throws, no cancelled
        // process stays stored.
        currentPayment = null
        // Built from the argument and used as the payment type of every emitted state, including
        // Success.
        val paymentType = PlusPayPaymentType.Native(paymentMethodId)

        // The payment is started right away; the returned flow maps its events to UI states.
        currentPayment = plusPay.createPayment(
            option,
            paymentMethodId,
            params,
            sessionId,
            syncTypes
        ).also { process ->
            process.start()
        }

        return flow {
            // Events come from whichever process is stored at collection time. If it is null, the
            // flow completes without emitting.
            currentPayment?.events()?.collect { event ->
                when (event) {
                    is PaymentProcessEvent.Success -> {
                        // Success is preceded by a PaymentSubmit loading state, so Success stays
                        // the last state. That state is built from the event's own paymentMethodId,
                        // which is not necessarily the one passed in.
                        emit(
                            PaymentState.Loading(
                                PlusPayLoadingType.PaymentSubmit(PlusPayPaymentType.Native(event.paymentMethodId)),
                                paymentType,
                                event.sessionId
                            )
                        )
                        emit(PaymentState.Success(paymentType, event.sessionId))
                    }
                    is PaymentProcessEvent.Unexpected -> {
                        // The event's details are not carried over, and every unexpected event
                        // becomes the generic UnexpectedError reason.
                        emit(PaymentState.Error(
                            PlusPayErrorReason.UnexpectedError,
                            paymentType,
                            event.sessionId
                        ))
                    }
                    is PaymentProcessEvent.Cancelled -> {
                        emit(PaymentState.Cancelled(paymentType, event.sessionId))
                    }
                    is PaymentProcessEvent.Failed -> {
                        // Unlike Unexpected, the failure reason from the event is passed through
                        // unchanged.
                        emit(PaymentState.Failed(event.reason, paymentType, event.sessionId))
                    }
                    is PaymentProcessEvent.Syncing -> {
                        // Syncing becomes a Synchronization loading state, which the UI shows
                        // while the purchase is being synced.
                        emit(
                            PaymentState.Loading(
                                PlusPayLoadingType.Synchronization(paymentType),
                                paymentType,
                                event.sessionId,
                            ))
                    }
                    // Other events produce no state.
                    else -> Unit
                }
            }

        }
    }
}
