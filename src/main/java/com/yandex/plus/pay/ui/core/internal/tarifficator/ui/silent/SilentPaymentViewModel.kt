/*
 * Decides between a silent payment and the regular payment flow, and turns silent-session events
 * into UI state or navigation. A start call reloads the offer details with a forced refresh,
 * records the availability flag and applies the details to the shared session. After that it
 * either collects events from a new silent session or hands off to `PaymentFlowStarter`. Back
 * presses close the screen in every state except `Content`.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository as PaymentSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import offerdetails.OfferDetailsLoader
import paymentevents.PaymentSessionEvent
import com.yandex.plus.pay.ui.core.internal.tarifficator.Router as SilentPaymentRouter
import purchasesession.applyOfferDetails
import silentpayment.SilentPaymentLoadingContent
import silentpayment.SilentPaymentState

internal class SilentPaymentViewModel(
    private val paymentSession: PaymentSession,
    private val offerDetailsLoader: OfferDetailsLoader,
    private val silentPaymentRepository: SilentPaymentRepository,
    private val fallbackHandler: FallbackHandler,
    private val flowController: FlowController,
    private val router: SilentPaymentRouter,
    private val silentPaymentAvailability: SilentPaymentAvailability,
    private val paymentTrace: PaymentTrace,
    private val paymentFlowStarter: PaymentFlowStarter,
    private val loadingContentMapper: SilentPaymentLoadingContentMapper,
) : ViewModel() {

    /**
     * The state starts as `Loading`, so the screen shows the loader before the start call runs.
     */
    private val mutableState = MutableStateFlow<SilentPaymentState>(SilentPaymentState.Loading)
    val state: StateFlow<SilentPaymentState> = mutableState.asStateFlow()

    fun checkSilentPaymentAvailabilityAndStart() {
        viewModelScope.launch {
            // The state is reset on every call, so a call made after an `Error` shows the loader
            // again.
            mutableState.value = SilentPaymentState.Loading

            val purchaseContext = paymentSession.context
            val offer = offerDetailsLoader.load(
                product = purchaseContext.purchase.offer,
                forceRefresh = true,
                debugInfo = purchaseContext.debugInfo
            )

            // This is null when no offer was loaded, which gives three cases below: unknown, true
            // and false.
            val isAvailable = offer?.isSilentInvoiceAvailable
            // The stored flag treats unknown as false, while the branching below still tells null
            // apart from false.
            silentPaymentAvailability.update(isAvailable ?: false)

            applyOfferDetails(paymentSession, offer)

            // The context is read again after the offer details were applied, instead of reusing
            // `purchaseContext` from before that step.
            val context = paymentSession.context

            // Only `true` starts a silent session; both null and `false` go to the regular payment
            // flow.
            if (isAvailable == null) {
                // Availability is unknown.
                startPaymentFlow()
                return@launch
            }

            if (isAvailable) {
                val purchase = context.purchase
                val session = silentPaymentRepository.createSession(purchase)

                // `collectLatest` keeps this coroutine suspended while the session emits, and a
                // new event cancels the handling of the previous one. Collection stops when
                // `viewModelScope` is cancelled.
                session.events.collectLatest { event: PaymentSessionEvent ->
                    when (event) {
                        PaymentSessionEvent.Ignored -> Unit
                        is PaymentSessionEvent.Completed -> {
                            paymentTrace.finish()
                            // Moving to `Content` also makes `onBackPressed` ignore the back
                            // button from now on.
                            mutableState.value = SilentPaymentState.Content(purchase.toUiState())
                        }
                        is PaymentSessionEvent.Failed -> {
                            val message = event.message
                            paymentTrace.finishWithError(purchase.offer, message)
                            // The loading content is kept in the error state so the offer details
                            // stay available next to the message.
                            mutableState.value = SilentPaymentState.Error(
                                errorText = message,
                                isPaymentAuthorizationInProgress = false,
                                loadingContent = purchase.toUiState()
                            )
                        }
                        is PaymentSessionEvent.Retry -> {
                            paymentTrace.finish()
                            // The trace is finished before the fallback takes over, so it is not
                            // left open.
                            fallbackHandler.handle()
                        }
                        is PaymentSessionEvent.Closed -> {
                            paymentTrace.finish()
                            router.close()
                        }
                        is PaymentSessionEvent.Cancelled -> {
                            paymentTrace.finish()
                            flowController.cancel()
                        }
                    }
                }
            } else {
                startPaymentFlow()
            }
        }
    }

    fun onBackPressed() {
        viewModelScope.launch {
            // `Content` is the only state in which back does nothing; `Loading`, `Error` and
            // `Hidden` finish the trace and close.
            when (state.value) {
                is SilentPaymentState.Error,
                is SilentPaymentState.Hidden,
                SilentPaymentState.Loading -> {
                    paymentTrace.finish()
                    router.close()
                }
                is SilentPaymentState.Content -> Unit
            }
        }
    }

    private suspend fun startPaymentFlow() {
        paymentFlowStarter.start()
    }

    /**
     * A new UI content object is mapped each time an event needs one, so no state is cached
     * between events.
     */
    private fun TarifficatorPurchase.toUiState(): SilentPaymentLoadingContent = loadingContentMapper.map(this)
}
