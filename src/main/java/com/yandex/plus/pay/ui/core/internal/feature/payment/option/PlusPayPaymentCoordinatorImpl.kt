/*
 * Runs one payment flow for a purchase option and publishes its progress as a StateFlow of
 * PlusPayPaymentState, which begins as an initial Loading state. start must run first. It stores
 * the option, session and configuration that the private getters read later, then picks a route by
 * the vendor's payment method: the native card flow, using a preset payment method id or a card
 * chosen by the user, or the Google Play in-app flow. Payment events pass through a composite
 * delegate that reports analytics, logs, feeds experiments and, through
 * CoordinatorPaymentDelegate, turns each event into a state. After a successful payment, an
 * available upsale becomes an UpsaleSuggestion, which acceptUpsale, rejectUpsale or cancel
 * resolves. release stops the interactors' work and cancels the coroutine scope that every
 * collection and launch here uses.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option

import analytics.PaymentAnalyticsEventDelegate
import com.yandex.plus.core.data.pay.SelectCardResult
import com.yandex.plus.home.common.utils.collectIn
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PaymentMethod
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.experiments.ExperimentsEventDelegate
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.InAppUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.NativeUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.PurchaseOptionPaymentCardSelectorAdapter
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import coordinator.PlusPayPaymentCoordinator
import delegate.EventDelegate
import delegate.EventDelegate.CompositeEventDelegate
import errors.toErrorReason
import experiments.ExperimentsManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import logging.PaymentLogEventDelegate
import logging.UpsaleLogEventDelegate
import payment.PaymentEvent
import session.analyticsSessionId
import upsale.UpsaleAnalyticsEventDelegate
import upsale.UpsaleEvent
import upsale.UpsaleInteractor
import vendor.PaymentMethodMapper
import java.util.UUID

internal class PlusPayPaymentCoordinatorImpl(
    private val payUIReporter: PaymentAnalyticsTracker,
    private val cardSelector: PurchaseOptionPaymentCardSelectorAdapter,
    private val nativePaymentInteractor: NativeUIPaymentInteractor,
    private val inAppPaymentInteractor: InAppUIPaymentInteractor,
    private val upsaleInteractor: UpsaleInteractor,
    private val experimentsManager: ExperimentsManager,
    private val logger: Logger,
    dispatcher: CoroutineDispatcher,
) : PlusPayPaymentCoordinator {
    /**
     * The initial Loading state has no payment type or params yet, so a cancel() before any event
     * depends only on whether the Initial loading type is cancellable.
     */
    private val stateFlow = MutableStateFlow<PlusPayPaymentState>(
        PlusPayPaymentState.Loading(null, null, PlusPayLoadingType.Initial)
    )
    override val state: StateFlow<PlusPayPaymentState> = stateFlow.asStateFlow()
    /**
     * SupervisorJob keeps a failed child, such as one event collection, from cancelling its
     * siblings. Once release cancels this scope, any later launch or collection in it starts out
     * cancelled.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    /**
     * These three fields stay null until start. Reading them through the getters below before
     * start throws IllegalStateException.
     */
    private var paymentParams: PlusPayPaymentParams? = null
    private var paymentConfiguration: PlusPayUIPaymentConfiguration? = null
    private var analyticsParams: PlusPayPaymentAnalyticsParams? = null

    /**
     * Built lazily on the first payment event, not at construction. Both the native and in-app
     * flows share this single instance, and its experiments delegate gets the same scope and state
     * flow.
     */
    private val paymentEventDelegatesComposite = lazy {
        CompositeEventDelegate(
            PaymentAnalyticsEventDelegate(payUIReporter),
            PaymentLogEventDelegate(logger),
            ExperimentsEventDelegate(experimentsManager, coroutineScope, stateFlow),
            CoordinatorPaymentDelegate(),
        )
    }

    override fun release() {
        logger.log(PayUILogTag.PAYMENT, "Release of payment flow")

        // Cancels the native payment, the in-app payment job and the upsale work, and clears the
        // stored handles, before the scope itself is cancelled.
        nativePaymentInteractor.currentPayment?.cancel()
        nativePaymentInteractor.currentPayment = null
        inAppPaymentInteractor.currentPaymentJob?.cancel()
        inAppPaymentInteractor.currentPaymentJob = null
        upsaleInteractor.cancel()

        coroutineScope.cancel()
    }

    /**
     * Acts only on an UpsaleSuggestion state. In any other state it logs an error and returns,
     * leaving the state unchanged.
     */
    override fun acceptUpsale() {
        val upsaleState = stateFlow.value as? PlusPayPaymentState.UpsaleSuggestion

        if (upsaleState == null) {
            logger.error(
                PayUILogTag.PAYMENT,
                "Unexpected state ${stateFlow.value::class.java.name}. " +
                        "Expected: ${PlusPayPaymentState.UpsaleSuggestion::class.java.name}"
            )
        }

        if (upsaleState == null) return

        logger.log(PayUILogTag.UPSALE, "Upsale is accepted")
        // The state moves to UpsalePayment before the upsale flow starts, carrying over every
        // field of the suggestion.
        stateFlow.value = PlusPayPaymentState.UpsalePayment(
            paymentType = upsaleState.paymentType,
            paymentParams = upsaleState.paymentParams,
            upsale = upsaleState.upsale,
            upsaleOption = upsaleState.upsaleOption
        )

        // This composite is separate from the payment one and handles only upsale events.
        // UpsaleEventDelegate keeps the original purchase's params and type, so that Succeeded and
        // Failed report the original purchase.
        val eventDelegate = CompositeEventDelegate(
            UpsaleAnalyticsEventDelegate(upsaleState.paymentParams.purchaseOption, payUIReporter),
            UpsaleLogEventDelegate(logger),
            PaymentAnalyticsEventDelegate(experimentsManager),
            UpsaleEventDelegate(upsaleState.paymentParams, upsaleState.paymentType)
        )

        // The getters throw if start never ran. Only the suggestion's payment type is passed as
        // the allowed list.
        upsaleInteractor.startUpsalePayment(
            upsaleState.upsaleOption,
            getSessionId(),
            getAnalyticsParams(),
            getPaymentConfiguration(),
            listOf(upsaleState.paymentType)
        ).collectIn(coroutineScope) { event ->
            eventDelegate.apply(event)
        }
    }

    /**
     * Like acceptUpsale, this does nothing except log an error unless the state is
     * UpsaleSuggestion.
     */
    override fun rejectUpsale() {
        val upsaleState = stateFlow.value as? PlusPayPaymentState.UpsaleSuggestion

        if (upsaleState == null) {
            logger.error(
                PayUILogTag.PAYMENT,
                "Unexpected state ${stateFlow.value::class.java.name}. " +
                        "Expected: ${PlusPayPaymentState.UpsaleSuggestion::class.java.name}"
            )
        }

        if (upsaleState == null) return

        logger.log(PayUILogTag.UPSALE, "Upsale is rejected")

        // Experiments start before the state moves to Success for the original purchase, and no
        // upsale payment is launched.
        experimentsManager.start()
        stateFlow.value = PlusPayPaymentState.Success(upsaleState.paymentType, upsaleState.paymentParams)
    }

    override fun cancel() {
        logger.log(PayUILogTag.PAYMENT, "Trying to cancel payment flow")

        // Maps the current state to what a cancel means. An Error state becomes Finished and keeps
        // its reason. A Success state becomes Finished with a null reason. An UpsaleSuggestion is
        // rejected, which yields Success, so a second cancel() then yields Finished.
        when (val currentState = stateFlow.value) {
            is PlusPayPaymentState.Loading -> {
                stateFlow.value = if (currentState.loadingType.isCancellable) {
                    PlusPayPaymentState.Cancelled(
                        paymentType = currentState.paymentType,
                        paymentParams = currentState.paymentParams
                    )
                } else {
                    // A Loading state whose type is not cancellable is written back unchanged.
                    // StateFlow skips equal values, so collectors see no new emission.
                    currentState
                }
            }
            is PlusPayPaymentState.UpsaleSuggestion -> {
                rejectUpsale()
            }
            is PlusPayPaymentState.Error -> {
                stateFlow.value = PlusPayPaymentState.Finished(
                    paymentType = currentState.paymentType,
                    paymentParams = currentState.paymentParams,
                    errorReason = currentState.errorReason
                )
            }
            is PlusPayPaymentState.Success -> {
                stateFlow.value = PlusPayPaymentState.Finished(
                    paymentType = currentState.paymentType,
                    paymentParams = currentState.paymentParams,
                    errorReason = null
                )
            }
            else -> {
                // Any other state, for example SelectCard or PaymentConfirmation, becomes
                // Cancelled with the same type and params.
                stateFlow.value = PlusPayPaymentState.Cancelled(
                    currentState.paymentType,
                    currentState.paymentParams,
                )
            }
        }
    }

    override fun start(
        option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        sessionId: UUID,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    ) {
        logger.log(
            PayUILogTag.PAYMENT,
            "Payment flow started: option=${option.id}, " +
                    "sessionId=$sessionId" +
                    "paymentAnalyticsParams=$paymentAnalyticsParams" +
                    "paymentConfiguration=$paymentConfiguration"
        )

        // Every state change is logged from here on, including the current value at the time
        // collection begins.
        state.collectIn(coroutineScope) { state ->
            logger.log(PayUILogTag.PAYMENT, "New payment flow state: $state")
        }

        // These must be set before the routing below, since the native, in-app and card-selection
        // paths all read them through the throwing getters.
        this.paymentParams = PlusPayPaymentParams(option, sessionId)
        this.analyticsParams = paymentAnalyticsParams
        this.paymentConfiguration = paymentConfiguration

        payUIReporter.eventReporter().reportPaymentStart(
            analyticsSessionId(sessionId),
            option.id,
            emptyList(),
            false,
        )

        // Only a prepared upsale can later be returned by getUpsale in onPaymentSuccess.
        if (paymentConfiguration.upsaleEnabled) upsaleInteractor.prepare(option)

        // A null mapping throws. Payment methods other than CARD and GOOGLE_PLAY fall through with
        // no flow started, so the state stays in its initial Loading.
        when (PaymentMethodMapper.map(option.vendor)) {
            PaymentMethod.CARD -> {
                // If the configuration supplies a payment method id, the native payment starts at
                // once. Otherwise the state becomes SelectCard and the user is asked to pick a
                // card.
                val nativeToken = paymentConfiguration.paymentMethodId
                val isHandled = nativeToken?.let {
                    startNativePayment(option, nativeToken)
                    true
                } ?: false

                if (!isHandled) {
                    stateFlow.value = PlusPayPaymentState.SelectCard(getPaymentParams())
                    // selectCard is a suspend call, so it runs inside the scope and is cancelled
                    // by release.
                    coroutineScope.launch {
                        selectPaymentCard(option)
                    }
                }
            }
            PaymentMethod.GOOGLE_PLAY -> {
                inAppPaymentInteractor.startPayment(
                    option,
                    getAnalyticsParams(),
                    getSessionId(),
                    getPaymentConfiguration().launchMode
                ).collectIn(coroutineScope) { event ->
                    paymentEventDelegatesComposite.value.apply(event)
                }
            }
            null -> error("Unexpected vendor for purchase option: ${option.vendor}")
            // Other payment methods are not started by the coordinator
            else -> Unit
        }
    }

    /**
     * Returning Nothing lets each getter below use it on the right side of the elvis operator and
     * still have a non-null result type.
     */
    private fun throwNotStarted(): Nothing =
        error("start must be called to prepare coordinator for payment")

    private fun getSessionId() = paymentParams?.sessionId ?: throwNotStarted()

    private fun getPaymentConfiguration() = paymentConfiguration ?: throwNotStarted()

    private fun getAnalyticsParams() = analyticsParams ?: throwNotStarted()

    private fun getPaymentParams() = paymentParams ?: throwNotStarted()

    private fun startNativePayment(
        option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        token: String,
    ) {
        // Each native payment event goes through the shared lazy composite, the same path that
        // in-app events take.
        nativePaymentInteractor.startPayment(
            option,
            token,
            getAnalyticsParams(),
            getSessionId(),
            getPaymentConfiguration().launchMode,
        ).collectIn(coroutineScope) { event ->
            paymentEventDelegatesComposite.value.apply(event)
        }
    }

    /**
     * A chosen card starts the native payment with its id. A cancelled choice gives Cancelled, and
     * a failed choice gives Error with the result wrapped in CardSelectionError. In both of those
     * cases the type is Native(null), because no payment was made.
     */
    private suspend fun selectPaymentCard(option: PlusPayOffers.PlusPayOffer.PurchaseOption) {
        when (val result = cardSelector.selectCard(option, getSessionId())) {
            is SelectCardResult.Success -> {
                startNativePayment(option, result.paymentMethodId)
            }
            is SelectCardResult.Cancel -> {
                stateFlow.value = PlusPayPaymentState.Cancelled(
                    paymentType = PlusPayPaymentType.Native(null),
                    paymentParams = getPaymentParams()
                )
            }
            is SelectCardResult.Error -> {
                stateFlow.value = PlusPayPaymentState.Error(
                    paymentType = PlusPayPaymentType.Native(null),
                    paymentParams = getPaymentParams(),
                    errorReason = PlusPayErrorReason.CardSelectionError(result)
                )
            }
        }
    }

    /**
     * Turns payment events into states. Success is not applied directly: onPaymentSuccess is
     * launched because it suspends to check for an upsale. Event kinds not listed here leave the
     * state unchanged.
     */
    private inner class CoordinatorPaymentDelegate() : EventDelegate<PaymentEvent> {
        override fun apply(event: PaymentEvent) {
            when (event) {
                is PaymentEvent.Loading -> {
                    stateFlow.value =
                        PlusPayPaymentState.Loading(event.paymentType, event.paymentParams, event.loadingType)
                }
                is PaymentEvent.Error -> {
                    stateFlow.value = PlusPayPaymentState.Error(event.paymentType, event.paymentParams, event.errorReason)
                }
                is PaymentEvent.Cancelled -> {
                    stateFlow.value = PlusPayPaymentState.Cancelled(event.paymentType, event.paymentParams)
                }
                is PaymentEvent.Confirmation -> {
                    stateFlow.value =
                        PlusPayPaymentState.PaymentConfirmation(event.paymentType, event.paymentParams, event.redirectUrl)
                }
                is PaymentEvent.Success -> {
                    coroutineScope.launch {
                        onPaymentSuccess(event.paymentType, event.paymentParams)
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * Finished ends with the event's own type and params and no error. Failed ends as Finished for
     * the original purchase, with the error converted to a reason. Succeeded reports Success for
     * the original purchase.
     */
    private inner class UpsaleEventDelegate(
        private val originParams: PlusPayPaymentParams,
        private val originPaymentType: PlusPayPaymentType,
    ) : EventDelegate<UpsaleEvent> {
        override fun apply(event: UpsaleEvent) {
            when (event) {
                is UpsaleEvent.Accepted -> {
                    // Nothing to do: the state changes when the upsale payment ends
                }
                is UpsaleEvent.Finished -> {
                    stateFlow.value = PlusPayPaymentState.Finished(event.paymentType, event.paymentParams, null)
                }
                is UpsaleEvent.Failed -> {
                    stateFlow.value = PlusPayPaymentState.Finished(originPaymentType, originParams, toErrorReason(event.error))
                }
                is UpsaleEvent.Succeeded -> {
                    stateFlow.value = PlusPayPaymentState.Success(originPaymentType, originParams)
                }
                else -> Unit
            }
        }
    }

    private suspend fun onPaymentSuccess(paymentType: PlusPayPaymentType, paymentParams: PlusPayPaymentParams) {
        // getUpsale returns null when there is no upsale to offer, for example when start skipped
        // prepare because upsales were disabled.
        val upsaleEvent = upsaleInteractor.getUpsale()

        if (upsaleEvent != null) {
            // The suggestion holds the completed payment's type and params, which rejectUpsale and
            // UpsaleEventDelegate later reuse as the original purchase.
            stateFlow.value = PlusPayPaymentState.UpsaleSuggestion(
                paymentType = paymentType,
                paymentParams = paymentParams,
                upsale = upsaleEvent.upsale,
                upsaleOption = upsaleEvent.upsaleOption
            )
        } else {
            stateFlow.value = PlusPayPaymentState.Success(paymentType, paymentParams)
        }
    }
}
