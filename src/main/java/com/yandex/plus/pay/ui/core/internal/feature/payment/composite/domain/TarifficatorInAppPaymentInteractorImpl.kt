/*
 * Runs one Google Play in-app payment at a time and turns its process states into UI payment
 * events. startInAppPayment cancels any earlier process, creates a new one through the factory,
 * starts it at once and stores it in paymentProcess, which cancelPayment also cancels and clears.
 * The returned cold flow reads that field only when it is collected, so it follows whatever
 * process is stored at that moment.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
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
import interactor.TarifficatorInAppPaymentInteractor
import com.yandex.plus.core.analytics.logging.Logger as PaymentInteractor
import paymentprocess.InAppPaymentProcess
import paymentprocess.PaymentProcessState
import java.util.UUID

public class TarifficatorInAppPaymentInteractorImpl(
    private val plusPayInternal: PaymentInteractorDependency,
    private val logger: PaymentInteractor,
) : TarifficatorInAppPaymentInteractor {

    /**
     * Holds the single active process; null before the first start and after cancelPayment.
     */
    private var paymentProcess: InAppPaymentProcess? = null

    /**
     * Cancels and forgets the active process; with none stored this does nothing.
     */
    override fun cancelPayment() {
        paymentProcess?.cancel()
        paymentProcess = null
    }

    override fun startInAppPayment(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked?,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>
    ): Flow<PaymentEvent> {
        logger.log(PayUILogTag.PAYMENT, "Start in-app payment")

        // The earlier process is cancelled before a new one is created, so an earlier purchase
        // does not keep running once a new one begins.
        paymentProcess?.cancel()
        paymentProcess = null
        val process = plusPayInternal.paymentProcessFactory.createInAppPaymentProcess(clicked, params, sessionId, syncTypes)
        // The process starts at call time, not when the returned flow is collected.
        process.start()
        paymentProcess = process

        // Maps the process states to UI payment events; other states emit nothing.
        val eventsFlow = flow {
            // Reads the field, not the local process: if cancelPayment ran before collection the
            // flow completes empty, and if a later start replaced the process, this flow follows
            // the newer one.
            paymentProcess?.events()?.collect { event ->
                val paymentType = PlusPayPaymentType.InApp
                when (event) {
                    is PaymentProcessState.Initialized -> {
                        // Initialized yields two events in order: Started, then the initial
                        // Loading.
                        emit(PaymentEvent.Started(paymentType, event.params))
                        emit(PaymentEvent.Loading(PlusPayLoadingType.Initial, paymentType, event.params))
                    }
                    is PaymentProcessState.Error -> when (event.status) {
                        // Only CANCEL becomes Cancelled rather than an error; CONNECTION_ERROR
                        // maps to ConnectionError and every other status maps to UnexpectedError.
                        GooglePlayBuyResult.ErrorStatus.CONNECTION_ERROR -> PaymentEvent.Error(
                            reason = PlusPayErrorReason.ConnectionError,
                            paymentType = paymentType,
                            transactionParams = event.params
                        )
                        GooglePlayBuyResult.ErrorStatus.CANCEL -> PaymentEvent.Cancelled(event.params)
                        else -> PaymentEvent.Error(
                            reason = PlusPayErrorReason.UnexpectedError,
                            paymentType = paymentType,
                            transactionParams = event.params
                        )
                    }.let { emit(it) }
                    is PaymentProcessState.SendingReceipt -> PaymentEvent.Loading(
                        loadingType = PlusPayLoadingType.SendingReceipt(paymentType),
                        paymentType = paymentType,
                        transactionParams = event.params
                    ).let { emit(it) }
                    is PaymentProcessState.Completed -> PaymentEvent.Completed(
                        paymentType = paymentType,
                        transactionParams = event.params
                    ).let { emit(it) }
                    else -> {}
                }
            }
        }

        return eventsFlow
    }
}
