/*
 * Runs a native subscription purchase in two stages: an optional payment-method selection on
 * selectCardDispatcher, then the purchase itself on purchaseDispatcher. Both public start methods
 * first cancel any running flow, and selection hands its chosen method id to the purchase stage
 * from inside its own coroutine. Each stage passes its outcome to the NativePaymentListener,
 * appends an operation to the shared PaymentTrace, logs that trace and sends a purchase stat. The
 * two Job fields are the only state kept between calls, and cancelNativePayment clears them both.
 */
package com.yandex.plus.home.payment

import android.content.Context
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.data.pay.selectPaymentMethod
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.ButtonType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.Source
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.PurchaseOption
import paymentmethods.PaymentMethodsFacade
import paymentmethods.PaymentMethodsOptions
import java.util.concurrent.CancellationException
import nativepay.NativePaymentController
import nativepay.NativePaymentListener
import nativepay.ThreeDsRequestHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import paymentstat.PaymentFlowStat as ActionPresenterFactory
import interactor.NativePurchaseResult as PurchaseResult
import interactor.PurchaseNativeSubscriptionInteractor as PurchaseSubscriptionInteractor
import tracing.PayTraceLogger
import com.yandex.plus.core.paytrace.PaymentTrace

/**
 * Each stage runs in a fresh CoroutineScope built from a dispatcher, so the jobs belong to no
 * outer scope and are stopped only through cancelNativePayment or a later start.
 */
internal class NativePaymentControllerImpl(
    private val context: Context,
    private val purchaseSubscriptionInteractor: PurchaseSubscriptionInteractor,
    private val selectCardDispatcher: CoroutineDispatcher,
    private val purchaseDispatcher: CoroutineDispatcher,
    private val paymentFlowStat: ActionPresenterFactory,
    private val paymentMethodsFacade: PaymentMethodsFacade,
    private val traceLogger: PayTraceLogger
) : NativePaymentController {

    /**
     * Selection coroutine, or null after cancelNativePayment or before any start; a job that
     * finished normally stays assigned.
     */
    private var selectCardJob: Job? = null
    /**
     * Purchase coroutine; cancelling it triggers the cancellation report set up in
     * startNativePaymentInternal.
     */
    private var nativePaymentJob: Job? = null

    /**
     * Always opens the payment-method picker and passes hasSelectedCard through unchanged to trace
     * and stats.
     */
    override fun startNativePayment(
        source: Source,
        buttonType: ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        hasSelectedCard: Boolean,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace
    ) {
        // Stops an earlier selection or purchase before a new one is launched.
        cancelNativePayment()
        selectCardAndStartNativePaymentInternal(
            paymentMethodsFacade,
            source,
            buttonType,
            purchaseOption,
            clientFrom,
            clientPage,
            clientPlace,
            hasSelectedCard,
            _3dsRequestHandler,
            listener,
            trace,
        )
    }

    override fun startNativePaymentWithPaymentMethod(
        source: Source,
        buttonType: ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        paymentMethodId: String?,
        forceSelectCard: Boolean,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace
    ) {
        cancelNativePayment()
        // The picker is shown when forced or when there is no usable id: a null or whitespace-only
        // id goes to selection, while an id such as "card-1" with forceSelectCard false pays
        // directly.
        if (forceSelectCard || paymentMethodId.isNullOrBlank()) {
            // hasSelectedCard records whether the caller supplied an id at all: forceSelectCard
            // true with a non-blank id gives true, a blank id gives false.
            selectCardAndStartNativePaymentInternal(
                paymentMethodsFacade,
                source,
                buttonType,
                purchaseOption,
                clientFrom,
                clientPage,
                clientPlace,
                !paymentMethodId.isNullOrBlank(),
                _3dsRequestHandler,
                listener,
                trace
            )
        } else {
            // paymentMethodId is non-blank here, and the isNullOrBlank contract lets it smart-cast
            // to String.
            startNativePaymentInternal(
                source,
                buttonType,
                purchaseOption,
                clientFrom,
                clientPage,
                clientPlace,
                true, // card is selected beforehand
                paymentMethodId,
                _3dsRequestHandler,
                listener,
                trace
            )
        }
    }

    /**
     * Selection cancellation reports nothing by itself, while purchase cancellation is reported by
     * the completion handler of nativePaymentJob.
     */
    override fun cancelNativePayment() {
        selectCardJob?.cancel()
        selectCardJob = null

        nativePaymentJob?.cancel()
        nativePaymentJob = null
    }

    private fun selectCardAndStartNativePaymentInternal(
        paymentMethodsFacade: PaymentMethodsFacade,
        source: Source,
        buttonType: ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        hasSelectedCard: Boolean,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace
    ) {
        selectCardJob?.cancel() //подстраховка
        // The picker is created for the currency of the option's regular price.
        selectCardJob = CoroutineScope(selectCardDispatcher).launch {
            // selectPaymentMethod returns the final state handled below; its callback only logs
            // non-terminal errors and ignores Started and other states.
            val selectPaymentMethodResult =
                paymentMethodsFacade.createController(
                    context = context,
                    currency = purchaseOption.getRegularPrice().currency,
                    options = PaymentMethodsOptions(false)
                ).selectPaymentMethod { state ->
                    if (state !is PlusSelectPaymentMethodState.Started) {
                        if (state is PlusSelectPaymentMethodState.NonTerminalError) {
                            PlusSdkLogger.log(PlusLogTag.SUBSCRIPTION, "PaymentMethod.Error: ${state.error}")
                        }
                    }
                }
            // The listener gets every selection result before any trace or stat work is done.
            listener.onSelectCardResult(selectPaymentMethodResult)
            when (selectPaymentMethodResult) {
                is PlusSelectPaymentMethodState.Success -> {
                    trace.addOperation(NativePaymentOperation.SelectCard(buttonType, purchaseOption, clientPlace))

                    // A Success whose method has no id ends the flow here with no purchase, trace
                    // log or stat report; otherwise the purchase is launched from this coroutine
                    // and replaces nativePaymentJob.
                    selectPaymentMethodResult.paymentMethod.id?.let {
                        startNativePaymentInternal(source, buttonType, purchaseOption, clientFrom, clientPage, clientPlace, hasSelectedCard, it, _3dsRequestHandler, listener, trace)
                    }
                }
                is PlusSelectPaymentMethodState.Cancel -> {
                    // The Cancel and Error branches report stats with ButtonType.NATIVE rather
                    // than the caller's buttonType, and with an empty list.
                    trace.addOperation(NativePaymentOperation.SelectCardCancelled(buttonType, purchaseOption, clientPlace))
                    traceLogger.info(trace)
                    paymentFlowStat.reportPurchaseCancelled(source, PlusPaymentStat.PurchaseType.NATIVE, ButtonType.NATIVE, purchaseOption.getId(), listOf(), hasSelectedCard)
                }
                is PlusSelectPaymentMethodState.Error -> {
                    // The error fields of the result are copied into the trace entry, and the
                    // trace is logged at error level.
                    trace.addOperation(NativePaymentOperation.SelectCardError(buttonType, purchaseOption, clientPlace, NativePaymentOperation.SelectCardError.ErrorInfo(selectPaymentMethodResult.errorType, selectPaymentMethodResult.code, selectPaymentMethodResult.status, selectPaymentMethodResult.message, selectPaymentMethodResult.description)))
                    traceLogger.error(trace)
                    paymentFlowStat.reportPurchaseError(source, PlusPaymentStat.PurchaseType.NATIVE, ButtonType.NATIVE, purchaseOption.getId(), listOf(), hasSelectedCard)
                }
            }
        }
    }

    /**
     * Launches the purchase and records its outcome; a cancelled purchase is reported from the
     * job's completion handler, not from inside the coroutine.
     */
    private fun startNativePaymentInternal(
        source: Source,
        buttonType: ButtonType,
        purchaseOption: PurchaseOption,
        clientFrom: String,
        clientPage: String,
        clientPlace: String,
        hasSelectedCard: Boolean,
        paymentMethodId: String,
        _3dsRequestHandler: ThreeDsRequestHandler,
        listener: NativePaymentListener,
        trace: PaymentTrace
    ) {
        nativePaymentJob?.cancel() //подстраховка
        // Set by the coroutine once a Success or Error is handled; the completion handler reads it
        // so that no cancellation is reported after an outcome was already reported.
        var purchaseFinished = false
        nativePaymentJob =
            CoroutineScope(purchaseDispatcher).launch {
                // The listener and 3DS handler are passed as function references, so the
                // interactor can signal when payment starts and when a 3DS request must be shown
                // or hidden.
                val result = purchaseSubscriptionInteractor.purchaseSubscription(
                    purchaseOption,
                    paymentMethodId,
                    clientFrom,
                    clientPage,
                    clientPlace,
                    listener::onNativePaymentStarted,
                    _3dsRequestHandler::show3dsRequest,
                    _3dsRequestHandler::hide3dsRequest,
                    trace
                )
                listener.onPurchaseResult(result)
                // A result that is neither Success nor Error leaves purchaseFinished false and
                // adds no trace entry or stat.
                if (result is PurchaseResult.Success) {
                    purchaseFinished = true
                    trace.addOperation(NativePaymentOperation.PurchaseSubscription(buttonType, purchaseOption, clientPlace, hasSelectedCard))
                    traceLogger.info(trace)
                    paymentFlowStat.reportPurchaseSuccess(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.getId(), listOf(), hasSelectedCard)
                } else if (result is PurchaseResult.Error) {
                    purchaseFinished = true
                    trace.addOperation(NativePaymentOperation.PurchaseSubscriptionError(buttonType, purchaseOption, clientPlace, hasSelectedCard, result.reason))
                    traceLogger.error(trace)
                    paymentFlowStat.reportPurchaseError(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.getId(), listOf(), hasSelectedCard)
                }
            }.apply {
                invokeOnCompletion {
                    // The handler gets null on normal completion, so this branch runs only on
                    // cancellation, for example cancelNativePayment while purchaseSubscription is
                    // still suspended, and only if no result was recorded.
                    if (it is CancellationException && !purchaseFinished) {
                        trace.addOperation(NativePaymentOperation.PurchaseSubscriptionCancelled(buttonType, purchaseOption, clientPlace, hasSelectedCard))
                        traceLogger.info(trace)
                        paymentFlowStat.reportPurchaseCancelled(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.getId(), listOf(), hasSelectedCard)
                    }
                }
            }
    }
}
