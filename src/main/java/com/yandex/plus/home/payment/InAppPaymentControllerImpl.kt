/*
 * Runs an in-app subscription purchase in a coroutine on the IO dispatcher and keeps its Job, so a
 * new start or cancelPayment cancels the previous run. The listener is told that payment started
 * before launch, then receives the result. Each non-null result is recorded as a trace operation,
 * logged and reported to payment flow stats as success, cancellation or error. A null result from
 * the interactor skips the listener callback, tracing and stats. The listener has to be an
 * InAppPaymentListenerImpl, because it is cast to that type.
 */
package com.yandex.plus.home.payment

import com.yandex.plus.home.analytics.payment.PlusPaymentStat.ButtonType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.PurchaseType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.Source
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import nativepay.InAppPaymentController
import paymentcontrol.InAppPaymentListenerImpl
import paymentcontrol.PaymentListener
import paymentstat.PaymentFlowStat as PlusPaymentFlowStat
import tracing.PayTraceLogger
import com.yandex.plus.core.paytrace.PaymentTrace
import interactor.PurchaseResult
import interactor.PurchaseSubscriptionInteractor

internal class InAppPaymentControllerImpl(
    private val purchaseSubscriptionInteractor: PurchaseSubscriptionInteractor,
    private val ioDispatcher: CoroutineDispatcher,
    private val paymentFlowStat: PlusPaymentFlowStat,
    private val traceLogger: PayTraceLogger,
) : InAppPaymentController {

    /**
     * Handle to the running purchase coroutine, so a later start or cancelPayment can cancel it;
     * null when none has been launched or after cancelling.
     */
    private var paymentJob: Job? = null

    override fun startInAppPayment(
        source: Source,
        buttonType: ButtonType,
        purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        listener: PaymentListener,
        trace: PaymentTrace,
    ) {
        // Cancel any payment still in progress before starting a new one
        paymentJob?.cancel()
        paymentJob = null
        (listener as InAppPaymentListenerImpl).onPaymentStarted()
        // A new scope is created on each call, so the job belongs to no outer lifecycle and only
        // paymentJob can cancel it.
        paymentJob = CoroutineScope(ioDispatcher).launch {
            // When this returns null nothing else happens: no onResult, no trace entry and no stat
            // report.
            purchaseSubscriptionInteractor.purchaseSubscription(
                purchaseOption,
                clientFrom,
                clientPage,
                clientPlace,
                trace
            )?.let { purchaseResult ->
                listener.onResult(purchaseResult)
                // This runs after listener.onResult, so the listener sees the result before trace
                // and stats are written.
                when (purchaseResult) {
                    is PurchaseResult.Success -> {
                        trace.addOperation(
                            operation = InAppPaymentOperation.PurchaseSubscription(
                                buttonType,
                                purchaseOption,
                                clientPlace
                            )
                        )
                        // Success and cancellation are logged at info level, and only the error
                        // branch logs at error level.
                        traceLogger.info(trace)
                        // All three reports pass the purchase option id, an empty list and false
                        // in the same positions.
                        paymentFlowStat.reportPurchaseSuccess(
                            source,
                            PurchaseType.INAPP,
                            buttonType,
                            purchaseOption.getId(),
                            emptyList(),
                            false
                        )
                    }
                    is PurchaseResult.Error -> {
                        // Only the Google Play CANCEL error counts as a cancellation; any other
                        // error, including a null one, goes to the error branch.
                        if (purchaseResult.error == PlusPaySdkAdapter.GooglePlayError.CANCEL) {
                            trace.addOperation(
                                operation = InAppPaymentOperation.PurchaseSubscriptionCancelled(
                                    buttonType,
                                    purchaseOption,
                                    clientPlace
                                )
                            )
                            traceLogger.info(trace)
                            paymentFlowStat.reportPurchaseCancelled(
                                source,
                                PurchaseType.INAPP,
                                buttonType,
                                purchaseOption.getId(),
                                emptyList(),
                                false
                            )
                        } else {
                            // The error name is null when the result carries no error value.
                            trace.addOperation(
                                operation = InAppPaymentOperation.PurchaseSubscriptionError(
                                    buttonType,
                                    purchaseOption,
                                    clientPlace,
                                    purchaseResult.error?.name
                                )
                            )
                            traceLogger.error(trace)
                            paymentFlowStat.reportPurchaseError(
                                source,
                                PurchaseType.INAPP,
                                buttonType,
                                purchaseOption.getId(),
                                emptyList(),
                                false
                            )
                        }
                    }
                }
            }
        }
    }

    override fun cancelPayment() {
        // When no payment has been started, paymentJob is null and this does nothing.
        paymentJob?.cancel()
        paymentJob = null
    }
}
