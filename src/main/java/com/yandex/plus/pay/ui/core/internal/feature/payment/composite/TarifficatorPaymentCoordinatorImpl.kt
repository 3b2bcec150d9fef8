/*
 * Runs one payment for a tariff offer. start stores the offer, session and configuration, prepares
 * the success and error coordinators, and then picks a path by the offer's vendor. Google Play
 * offers go to a Google Play purchase. Native offers go to a native payment, and the card selector
 * is asked for a method when the configuration has none. Interactor events pass through a combined
 * logging, analytics and state-mapping handler into one MutableStateFlow exposed as state, and
 * Success and Error states mirror the success and error coordinators' own flows. All work runs in
 * one supervisor scope on the main dispatcher, which release cancels.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import coordinator.FlowCoordinator
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.collectLatestInScope
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import java.util.UUID
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinator

/**
 * traceProvider supplies a fresh PaymentTrace whenever start or onAction is called with a null
 * trace.
 */
internal class TarifficatorPaymentCoordinatorImpl(
    private val paymentMethodSelector: TarifficatorPaymentCardSelectorAdapter,
    private val paymentInteractor: PaymentInteractor,
    private val logger: Logger,
    private val analytics: PaymentFlowAnalytics,
    private val successCoordinator: TarifficatorSuccessCoordinator,
    private val errorCoordinator: TarifficatorErrorCoordinator,
    private val traceProvider: () -> PaymentTrace,
    mainDispatcher: CoroutineDispatcher,
) : FlowCoordinator, TarifficatorPaymentCoordinator {

    /**
     * Built lazily on first use through eventHandler.value, then shared by every interactor event
     * stream collected in scope; the inner PaymentEventHandler writes into this instance's
     * mutableState.
     */
    private val eventHandler = lazy {
        EventHandler.of(
            LoggingPaymentEventHandler(logger),
            AnalyticsPaymentEventHandler(analytics),
            PaymentEventHandler(),
        )
    }

    /**
     * Until the first event or action arrives, state reports Initial loading with no payment type
     * and no params.
     */
    private val mutableState = MutableStateFlow<TarifficatorPaymentState>(
        TarifficatorPaymentState.Loading(
            paymentType = null,
            paymentParams = null,
            loadingType = PlusPayLoadingType.Initial,
        )
    )
    override val state: StateFlow<TarifficatorPaymentState> = mutableState.asStateFlow()

    /**
     * SupervisorJob keeps one failing collector from cancelling the other collectors in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + mainDispatcher)
    /**
     * These four fields are null until start runs; requireSelectedOffer, requireParams and the
     * notStarted fallbacks throw IllegalStateException if they are read before then.
     */
    private var selectedOffer: PlusPayCompositeOffers.Offer? = null
    private var paymentParams: TarifficatorPaymentParams? = null
    private var paymentAnalyticsParams: PlusPayPaymentAnalyticsParams? = null
    private var paymentConfiguration: PlusPayUIPaymentConfiguration? = null

    override fun start(
        offer: PlusPayCompositeOffers.Offer,
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        sessionId: UUID,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace?,
    ) {
        logger.log(PayUILogTag.PAYMENT, "Payment flow started: offer=$offer, sessionId=$sessionId, paymentAnalyticsParams=$paymentAnalyticsParams, paymentConfiguration=$paymentConfiguration")
        // Logs every state emission for as long as the scope lives, including the initial Loading
        // value that the StateFlow replays to a new collector.
        state.collectInScope(scope) { paymentState ->
            logger.log(PayUILogTag.PAYMENT, "New payment flow state: $paymentState")
        }
        analytics.onPaymentStarted(sessionId, offer)
        this.selectedOffer = offer
        // These params bundle the offer actually being paid with the session id, and they are
        // handed to both coordinators and to the SelectCard state.
        this.paymentParams = TarifficatorPaymentParams(offer, sessionId)
        this.paymentAnalyticsParams = paymentAnalyticsParams
        this.paymentConfiguration = paymentConfiguration

        // The success coordinator is prepared with the original offer and its details, while the
        // payment itself uses offer.
        successCoordinator.prepare(
            originalOffer,
            originalOfferDetails,
            requireParams(),
            paymentAnalyticsParams,
            paymentConfiguration,
        )
        errorCoordinator.start(
            components = requireParams(),
            paymentAnalyticsParams = paymentAnalyticsParams,
            paymentConfiguration = paymentConfiguration,
        )

        // Must run last, because startPayment reads selectedOffer, paymentParams and
        // paymentAnalyticsParams through the require helpers.
        startPayment(paymentConfiguration, trace ?: traceProvider())
    }

    override fun onAction(action: PaymentAction, trace: PaymentTrace?) {
        // Method id of the payment type in the current state, or null. Reconfigure passes it on,
        // so a state carrying a native method id restarts payment on that same method, while null
        // reopens card selection.
        val currentType = mutableState.value.paymentType?.paymentMethodId()

        when (action) {
            is PaymentAction.SelectCard -> startPaymentMethodSelection(trace ?: traceProvider())
            is PaymentAction.Reconfigure -> startPayment(
                (paymentConfiguration ?: notStarted()).copy(paymentMethodId = currentType),
                trace ?: traceProvider()
            )
        }
    }

    override fun cancel() {
        logger.log(PayUILogTag.PAYMENT, "Trying to cancel payment flow")
        // Error and Success hand cancellation to their coordinators. Loading becomes Cancelled
        // only when its loading type is blocking, and otherwise stays unchanged. All other states
        // become Cancelled and keep their payment type and params.
        when (val currentState = mutableState.value) {
            is TarifficatorPaymentState.Error -> {
                errorCoordinator.cancel()
            }
            is TarifficatorPaymentState.Loading -> {
                mutableState.value = if (currentState.loadingType.blocking) {
                    TarifficatorPaymentState.Cancelled(
                        paymentType = currentState.paymentType,
                        paymentParams = currentState.paymentParams,
                    )
                } else {
                    currentState
                }
            }
            is TarifficatorPaymentState.Success -> {
                successCoordinator.cancel()
            }
            else -> {
                mutableState.value = TarifficatorPaymentState.Cancelled(
                    paymentType = currentState.paymentType,
                    paymentParams = currentState.paymentParams,
                )
            }
        }
    }

    /**
     * Only the success coordinator is reset; this coordinator's state and fields are left as they
     * are.
     */
    override fun dismiss() {
        successCoordinator.reset()
    }

    override fun release() {
        logger.log(PayUILogTag.PAYMENT, "Release of payment flow")
        successCoordinator.release()
        errorCoordinator.release()
        // Cancelling the scope stops the state logger, every interactor event collector and the
        // mirrored coordinator flows, so state no longer changes after release.
        scope.cancel()
    }

    override fun updateTrace(trace: PaymentTrace?) {
        // The trace is forwarded only to the success coordinator; the stored configuration and any
        // payment already running keep their traces.
        successCoordinator.updateTrace(trace)
    }

    private fun startPayment(
        configuration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace,
    ) {
        // Read before the vendor switch, but used only on the native path.
        val resolvedPaymentMethodId = configuration.paymentMethodId

        // A missing tariffOffer or a null vendor is treated the same as NATIVE.
        when (requireSelectedOffer().tariffOffer?.vendor) {
            Offer.Vendor.NATIVE,
            null,
            -> {
                // Native payment is started below
            }
            Offer.Vendor.GOOGLE_PLAY -> {
                // Google Play ignores the configured payment method id; its events flow through
                // the same combined handler as native payments.
                paymentInteractor.startGooglePlayPayment(
                    selectedOffer = requireSelectedOffer(),
                    paymentAnalyticsParams = paymentAnalyticsParams ?: notStarted(),
                    sessionId = requireParams().sessionId,
                    trace = trace,
                ).events.collectInScope(scope, eventHandler.value::apply)
                // Return here so the native method-id check below is skipped.
                return
            }
            // MOBILE_OPERATOR, PARTNER and UNKNOWN throw IllegalStateException from start or onAction.
            Offer.Vendor.MOBILE_OPERATOR -> error("Mobile operator payment is not supported yet")
            Offer.Vendor.PARTNER,
            Offer.Vendor.UNKNOWN,
            -> error("Unsupported offer vendor: ${requireSelectedOffer().tariffOffer?.vendor}")
        }

        // For example, a configuration with paymentMethodId "card-1" pays with that method
        // directly, and a null id opens card selection first.
        if (resolvedPaymentMethodId != null) {
            startNativePayment(paymentMethodId = resolvedPaymentMethodId, trace = trace)
        } else {
            startPaymentMethodSelection(trace)
        }
    }

    /**
     * Each call collects a new interactor event stream in scope, and every stream feeds the shared
     * eventHandler.
     */
    private fun startNativePayment(
        paymentMethodId: String,
        trace: PaymentTrace,
    ) {
        paymentInteractor.startNativePayment(
            selectedOffer = requireSelectedOffer(),
            paymentAnalyticsParams = paymentAnalyticsParams ?: notStarted(),
            sessionId = requireParams().sessionId,
            trace = trace,
            paymentMethodId = paymentMethodId,
        ).events.collectInScope(scope, eventHandler.value::apply)
    }

    private fun startPaymentMethodSelection(trace: PaymentTrace) {
        // SelectCard is set synchronously, before the selector coroutine starts, so state reflects
        // selection at once.
        mutableState.value = TarifficatorPaymentState.SelectCard(requireParams())
        // The selector is awaited inside a coroutine in scope, and its result chooses among native
        // payment, the error flow or cancellation.
        scope.launch {
            when (val selectPaymentMethodResult = paymentMethodSelector.selectPaymentMethod(
                offer = requireSelectedOffer(),
                sessionUUID = requireParams().sessionId,
            )) {
                is PlusSelectPaymentMethodState.Success -> {
                    val paymentMethodId = selectPaymentMethodResult.paymentMethod.id
                    // A successful selection without an id cannot be paid and is reported as an
                    // Unexpected error.
                    if (paymentMethodId != null) {
                        startNativePayment(paymentMethodId, trace)
                    } else {
                        startErrorFlow(
                            paymentType = PlusPayPaymentType.Native(null),
                            paymentFlowErrorReason = PlusPaymentFlowErrorReason.Unexpected,
                        )
                    }
                }
                is PlusSelectPaymentMethodState.Error -> {
                    // Native(null) is used because no payment method was obtained.
                    val type = PlusPayPaymentType.Native(null)
                    startErrorFlow(
                        paymentType = type,
                        paymentFlowErrorReason = PlusPaymentFlowErrorReason.PaymentMethodSelection(selectPaymentMethodResult),
                    )
                }
                is PlusSelectPaymentMethodState.Cancel -> {
                    // Cancelling the selector cancels the whole flow, with a native type and no
                    // method id.
                    mutableState.value = TarifficatorPaymentState.Cancelled(
                        paymentType = PlusPayPaymentType.Native(null),
                        paymentParams = requireParams(),
                    )
                }
            }
        }
    }

    /**
     * showError runs before the mirroring starts, so the first errorCoordinator state collected
     * already reflects this error.
     */
    private fun startErrorFlow(paymentType: PlusPayPaymentType, paymentFlowErrorReason: PlusPaymentFlowErrorReason) {
        errorCoordinator.showError(
            error = paymentFlowErrorReason,
            type = paymentType,
        )
        // Each error state from the coordinator replaces state wrapped as Error, until the scope
        // is cancelled.
        errorCoordinator.state.collectLatestInScope(scope) { state ->
            mutableState.value = TarifficatorPaymentState.Error(state)
        }
    }

    private fun startSuccessFlow() {
        // Called only after successCoordinator.start, so the mirrored states belong to the started
        // success screen.
        successCoordinator.state.collectLatestInScope(scope) { state ->
            mutableState.value = TarifficatorPaymentState.Success(state)
        }
    }

    /**
     * Returning Nothing lets this be used on the right of an elvis operator for any field type.
     */
    private fun notStarted(): Nothing = error("start must be called to prepare coordinator for payment")

    private fun requireSelectedOffer(): Offer = selectedOffer ?: notStarted()
    private fun requireParams(): TarifficatorPaymentParams = paymentParams ?: notStarted()

    /**
     * Inner class so it can write mutableState and reach the coordinators; it maps each
     * PaymentSessionEvent to a state change or a coordinator handoff.
     */
    private inner class PaymentEventHandler : EventHandler<PaymentSessionEvent> {
        override fun apply(event: PaymentSessionEvent) {
            when (event) {
                is PaymentSessionEvent.Idle -> {
                    // Idle does not change the payment state
                }
                is PaymentSessionEvent.Confirmation -> {
                    mutableState.value = TarifficatorPaymentState.PaymentConfirmation(
                        paymentType = event.paymentType,
                        paymentParams = event.paymentParams,
                        confirmation = event.confirmation,
                    )
                }
                is PaymentSessionEvent.Success -> {
                    // The success coordinator is started with the payment type before its state is
                    // mirrored into this flow.
                    successCoordinator.start(event.paymentType)
                    startSuccessFlow()
                }
                is PaymentSessionEvent.Error -> {
                    // Payment errors take the same path as selector errors, and the event's reason
                    // is passed through unchanged.
                    startErrorFlow(
                        paymentType = event.paymentType,
                        paymentFlowErrorReason = event.reason,
                    )
                }
                is PaymentSessionEvent.Loading -> {
                    mutableState.value = TarifficatorPaymentState.Loading(
                        paymentType = event.paymentType,
                        paymentParams = event.paymentParams,
                        loadingType = event.loadingType,
                    )
                }
                is PaymentSessionEvent.Cancelled -> {
                    mutableState.value = TarifficatorPaymentState.Cancelled(
                        paymentType = event.paymentType,
                        paymentParams = event.paymentParams,
                    )
                }
            }
        }
    }
}
