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
import dn0.PaymentMethodsFacade
import dn0.PaymentMethodsOptions
import java.util.concurrent.CancellationException
import jr0.NativePaymentController
import jr0.NativePaymentListener
import jr0.ThreeDsRequestHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import no0.ActionPresenterFactory
import or0.PurchaseResult
import or0.PurchaseSubscriptionInteractor
import wn0.PayTraceLogger
import com.yandex.plus.core.paytrace.PaymentTrace

/**
 * Runs card selection and then the subscription purchase on separate dispatchers. It keeps at most
 * one job of each kind by cancelling the previous job before starting a new one.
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

    private var selectCardJob: Job? = null
    private var nativePaymentJob: Job? = null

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
        // Drops any previous card selection and purchase first. An unfinished purchase is reported
        // as cancelled by its completion handler.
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
        // Shows the card picker when forced or when no usable id is given. hasSelectedCard then
        // records whether a non-blank id was passed in.
        if (forceSelectCard || paymentMethodId.isNullOrBlank()) {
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
            // Reached only with a non-blank paymentMethodId, so the smart cast to String holds.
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
        // Each start creates a fresh scope with no parent, so these fields are the only handle for
        // stopping the work.
        selectCardJob = CoroutineScope(selectCardDispatcher).launch {
            val selectPaymentMethodResult =
                paymentMethodsFacade.createController(
                    context = context,
                    currency = purchaseOption.price.currency,
                    options = PaymentMethodsOptions(false)
                ).selectPaymentMethod { state ->
                    if (state !is PlusSelectPaymentMethodState.Started) {
                        if (state is PlusSelectPaymentMethodState.NonTerminalError) {
                            PlusSdkLogger.log(PlusLogTag.SUBSCRIPTION, "PaymentMethod.Error: ${state.error}")
                        }
                    }
                }
            // The listener receives every terminal result, including Cancel and Error, before any
            // trace or stat is written.
            listener.onSelectCardResult(selectPaymentMethodResult)
            when (selectPaymentMethodResult) {
                is PlusSelectPaymentMethodState.Success -> {
                    trace.add(NativePaymentOperation.SelectCard(buttonType, purchaseOption, clientPlace))

                    // A Success with a null id starts no purchase and sends no stat beyond the
                    // listener call and trace entry.
                    selectPaymentMethodResult.paymentMethod.id?.let {
                        // The purchase starts in its own new scope, not as a child of
                        // selectCardJob. Once it has started, cancelling the card selection alone
                        // does not stop it; cancelNativePayment stops both.
                        startNativePaymentInternal(source, buttonType, purchaseOption, clientFrom, clientPage, clientPlace, hasSelectedCard, it, _3dsRequestHandler, listener, trace)
                    }
                }
                is PlusSelectPaymentMethodState.Cancel -> {
                    trace.add(NativePaymentOperation.SelectCardCancelled(buttonType, purchaseOption, clientPlace))
                    // A cancelled card choice is logged to the trace as a success, not an error.
                    traceLogger.logSuccess(trace)
                    paymentFlowStat.sendPurchaseCancel(source, PlusPaymentStat.PurchaseType.NATIVE, ButtonType.NATIVE, purchaseOption.id, listOf(), hasSelectedCard)
                }
                is PlusSelectPaymentMethodState.Error -> {
                    trace.add(NativePaymentOperation.SelectCardError(buttonType, purchaseOption, clientPlace, NativePaymentOperation.SelectCardError.ErrorInfo(selectPaymentMethodResult.errorType, selectPaymentMethodResult.code, selectPaymentMethodResult.status, selectPaymentMethodResult.message, selectPaymentMethodResult.description)))
                    traceLogger.logError(trace)
                    paymentFlowStat.sendPurchaseError(source, PlusPaymentStat.PurchaseType.NATIVE, ButtonType.NATIVE, purchaseOption.id, listOf(), hasSelectedCard)
                }
            }
        }
    }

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
        // Cancelling the old job runs its completion handler, which may report that purchase as
        // cancelled before the new one starts.
        nativePaymentJob?.cancel() //подстраховка
        // Shared by the coroutine body and the completion handler. It stays false for results
        // other than Success or Error, but a job that completes normally reaches the handler with
        // no exception, so nothing is reported.
        var purchaseFinished = false
        nativePaymentJob =
            CoroutineScope(purchaseDispatcher).launch {
                val result = purchaseSubscriptionInteractor.purchase(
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
                // The listener is told first, for any result type, before the flag and stats are
                // set.
                listener.onPurchaseResult(result)
                if (result is PurchaseResult.Success) {
                    purchaseFinished = true
                    trace.add(NativePaymentOperation.PurchaseSubscription(buttonType, purchaseOption, clientPlace, hasSelectedCard))
                    traceLogger.logSuccess(trace)
                    paymentFlowStat.sendPurchaseSuccess(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.id, listOf(), hasSelectedCard)
                } else if (result is PurchaseResult.Error) {
                    purchaseFinished = true
                    trace.add(NativePaymentOperation.PurchaseSubscriptionError(buttonType, purchaseOption, clientPlace, hasSelectedCard, result.error))
                    traceLogger.logError(trace)
                    paymentFlowStat.sendPurchaseError(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.id, listOf(), hasSelectedCard)
                }
            }.apply {
                invokeOnCompletion {
                    // Coroutine cancellation throws this exception type, so cancelling during the
                    // purchase reports a cancel. The flag stops a cancel from also being reported
                    // once a Success or Error was already recorded.
                    if (it is CancellationException && !purchaseFinished) {
                        trace.add(NativePaymentOperation.PurchaseSubscriptionCancelled(buttonType, purchaseOption, clientPlace, hasSelectedCard))
                        traceLogger.logSuccess(trace)
                        paymentFlowStat.sendPurchaseCancel(source, PlusPaymentStat.PurchaseType.NATIVE, buttonType, purchaseOption.id, listOf(), hasSelectedCard)
                    }
                }
            }
    }
}
