/*
 * Runs one native payment at a time with a chosen payment method and turns its process states into
 * UI payment events. startNativePayment cancels any earlier process, creates a new one from the
 * factory with the method id, starts it at once and stores it, and cancelPayment cancels and
 * clears that stored process. Each call builds one payment type and one set of transaction params
 * up front and attaches the same pair to every event it emits, so the events carry the offer and
 * session given to that call.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import payinternal.PaymentInteractorDependency
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import interactor.PaymentEvent
import interactor.TarifficatorNativePaymentInteractor
import com.yandex.plus.core.analytics.logging.Logger as PaymentInteractor
import paymentprocess.NativePaymentProcess
import paymentprocess.NativePaymentProcessState
import java.util.UUID

public class TarifficatorNativePaymentInteractorImpl(
    private val plusPayInternal: PaymentInteractorDependency,
    private val logger: PaymentInteractor,
) : TarifficatorNativePaymentInteractor {

    /**
     * The single active process, shared by cancelPayment and the next start; null when nothing is
     * running.
     */
    private var paymentProcess: NativePaymentProcess? = null

    override fun cancelPayment() {
        paymentProcess?.cancel()
        paymentProcess = null
    }

    override fun startNativePayment(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): Flow<PaymentEvent> {
        logger.log(PayUILogTag.PAYMENT, "Start native payment")

        // Cancelling before creating keeps an earlier native purchase from running alongside the
        // new one.
        paymentProcess?.cancel()
        paymentProcess = null

        val nativePaymentType = PlusPayPaymentType.Native(paymentMethodId = paymentMethodId)
        // Built once from the clicked offer and session id; the transaction params in every event
        // below come from here, never from the process states.
        val paymentParams = TarifficatorPaymentParams(offer = clicked.offer, sessionId = sessionId)

        // The process is started here, before anyone collects the returned flow.
        val process = plusPayInternal.paymentProcessFactory
            .createNativePaymentProcess(clicked, paymentMethodId, params, sessionId, syncTypes)
            .also { it.start() }
        // Stored so that the identity check in the flow and later cancel calls refer to this exact
        // instance.
        paymentProcess = process

        // Maps the process states to UI payment events.
        val eventsFlow = flow {
            // The flow follows only the process started by this call. If that process was
            // cancelled or replaced by a later start before collection, it completes empty.
            process.takeIf { it === paymentProcess }?.events()?.collect { event ->
                when (event) {
                    is NativePaymentProcessState.Failed -> {
                        // Every Failed state maps to UnexpectedError regardless of its content.
                        emit(
                            PaymentEvent.Error(
                                reason = PlusPayErrorReason.UnexpectedError,
                                paymentType = nativePaymentType,
                                transactionParams = paymentParams
                            )
                        )
                    }
                    is NativePaymentProcessState.Completed -> {
                        emit(PaymentEvent.Completed(paymentType = nativePaymentType, transactionParams = paymentParams))
                    }
                    is NativePaymentProcessState.Result -> {
                        // Result forwards the process status as it is inside a Status event.
                        emit(
                            PaymentEvent.Status(
                                status = event.status,
                                paymentType = nativePaymentType,
                                transactionParams = paymentParams
                            )
                        )
                    }
                    is NativePaymentProcessState.Submitting -> {
                        // Submitting yields two events in order: Started, then a PaymentSubmit
                        // Loading whose type is a fresh Native value with the same method id.
                        emit(PaymentEvent.Started(paymentType = nativePaymentType, transactionParams = paymentParams))
                        emit(
                            PaymentEvent.Loading(
                                loadingType = PlusPayLoadingType.PaymentSubmit(
                                    PlusPayPaymentType.Native(paymentMethodId = nativePaymentType.paymentMethodId)
                                ),
                                paymentType = nativePaymentType,
                                transactionParams = paymentParams
                            )
                        )
                    }
                    is NativePaymentProcessState.Confirmation -> {
                        // Confirmation passes the url from the process state on to the event.
                        emit(PaymentEvent.Confirmation(url = event.url, paymentType = nativePaymentType, transactionParams = paymentParams))
                    }
                    is NativePaymentProcessState.Synchronizing -> {
                        // Synchronizing is reported as a Synchronization Loading for the same
                        // native type.
                        emit(
                            PaymentEvent.Loading(
                                loadingType = PlusPayLoadingType.Synchronization(nativePaymentType),
                                paymentType = nativePaymentType,
                                transactionParams = paymentParams
                            )
                        )
                    }
                }
            }
        }

        return eventsFlow
    }
}
