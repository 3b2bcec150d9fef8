/*
 * Turns a clicked composite offer into a payment process whose states come through a hot flow.
 * Start emits the first state, asks the pay SDK's tarifficator service to begin a session, and
 * then maps that session's events into states until the session's flow ends. For card payments,
 * changes of the session's 3-D Secure URL also become states. Google Play and card payments share
 * one runner, SdkPaymentProcess, and differ only in their first and failed states and in the
 * mapping functions passed to it. Callers call start, collect events, and may call cancel.
 */
package paymentprocess

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayGooglePlayException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent
import payinternal.PaymentInteractorDependency
import java.util.UUID

/** Creates the pay SDK's payment processes of a clicked composite offer. */
interface PaymentProcessFactory {
    /**
     * Throws when clicked or its offer is null, because the Google Play payment is built from that
     * offer.
     */
    fun createInAppPaymentProcess(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked?,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): InAppPaymentProcess

    fun createNativePaymentProcess(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): NativePaymentProcess
}

/** A payment that runs from start until it is cancelled or ends. */
interface PaymentProcess<S> {
    /**
     * Emits the first state at once and then begins the session.
     */
    fun start()
    /**
     * Does nothing before start.
     */
    fun cancel()
    /**
     * Replays the last two states, so a collector that subscribes shortly after start still
     * receives them.
     */
    fun events(): Flow<S>
}

interface InAppPaymentProcess : PaymentProcess<PaymentProcessState>

interface NativePaymentProcess : PaymentProcess<NativePaymentProcessState>

/** A Google Play payment's steps. */
sealed interface PaymentProcessState {
    /**
     * Every state carries the offer and the session id it belongs to.
     */
    val params: TarifficatorPaymentParams

    data class Initialized(override val params: TarifficatorPaymentParams) : PaymentProcessState
    data class SendingReceipt(override val params: TarifficatorPaymentParams) : PaymentProcessState
    data class Completed(override val params: TarifficatorPaymentParams) : PaymentProcessState
    /**
     * Status comes from a PlusPayGooglePlayException, or is BILLING_INTERNAL_ERROR for any other
     * failure.
     */
    data class Error(override val params: TarifficatorPaymentParams, val status: GooglePlayBuyResult.ErrorStatus) : PaymentProcessState
}

/** A card payment's steps. */
sealed interface NativePaymentProcessState {
    /**
     * First state, and again whenever the 3-D Secure page goes away (the URL becomes null).
     */
    object Submitting : NativePaymentProcessState
    /** Waits for the user on the bank's 3-D Secure page at [url]. */
    data class Confirmation(val url: String) : NativePaymentProcessState
    data class Result(val status: PlusPaySubmitResult.Status) : NativePaymentProcessState
    object Synchronizing : NativePaymentProcessState
    object Completed : NativePaymentProcessState
    /**
     * Emitted when the session cannot start or when its flow ends without a state.
     */
    object Failed : NativePaymentProcessState
}

/**
 * The pay SDK's composite-offer payments, started through its tarifficator service; their sessions' results
 * become the process states. A payment the SDK refuses to start, or whose session ends without a result, fails.
 */
internal class TarifficatorPaymentProcessFactory(private val plusPay: PlusPayInternal) : PaymentProcessFactory, PaymentInteractorDependency {
    /**
     * Returns the factory itself, so one object serves as both the factory and the interactor
     * dependency.
     */
    override val paymentProcessFactory: PaymentProcessFactory get() = this

    override fun createInAppPaymentProcess(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked?,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): InAppPaymentProcess {
        // Throws IllegalStateException when clicked is null or has no offer.
        val offer = clicked?.offer ?: error("An in-app payment needs its offer")
        val paymentParams = TarifficatorPaymentParams(offer, sessionId)
        val process = SdkPaymentProcess(
            PaymentProcessState.Initialized(paymentParams),
            PaymentProcessState.Error(paymentParams, GooglePlayBuyResult.ErrorStatus.BILLING_INTERNAL_ERROR),
            { event ->
                when (event) {
                    is SilentPaymentSessionEvent.Completed -> PaymentProcessState.Completed(paymentParams)
                    is SilentPaymentSessionEvent.Failed ->
                        PaymentProcessState.Error(paymentParams, (event.error as? PlusPayGooglePlayException)?.status ?: GooglePlayBuyResult.ErrorStatus.BILLING_INTERNAL_ERROR)
                    // Started adds no state, so a session that only starts ends in the failed
                    // state.
                    SilentPaymentSessionEvent.Started -> null
                }
            },
        ) { plusPay.tarifficatorService.startPayment(PaymentOption.GooglePlay(offer), params ?: NO_PARAMS, sessionId, null) }
        // SdkPaymentProcess implements only PaymentProcess, so this delegating object gives it the
        // InAppPaymentProcess type.
        return object : InAppPaymentProcess, PaymentProcess<PaymentProcessState> by process {}
    }

    override fun createNativePaymentProcess(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): NativePaymentProcess {
        val option = PaymentOption.Native(clicked.offer, PaymentOption.NativeParams(paymentMethodId))
        // A reported URL gives Confirmation(url), and a later null gives Submitting again.
        val process = SdkPaymentProcess<NativePaymentProcessState>(NativePaymentProcessState.Submitting, NativePaymentProcessState.Failed, { event ->
            when (event) {
                is SilentPaymentSessionEvent.Completed -> NativePaymentProcessState.Completed
                is SilentPaymentSessionEvent.Failed -> NativePaymentProcessState.Failed
                SilentPaymentSessionEvent.Started -> null
            }
        }, { url -> url?.let(NativePaymentProcessState::Confirmation) ?: NativePaymentProcessState.Submitting }) {
            // Null analytics params are replaced by NO_PARAMS.
            plusPay.tarifficatorService.startPayment(option, params ?: NO_PARAMS, sessionId, null)
        }
        return object : NativePaymentProcess, PaymentProcess<NativePaymentProcessState> by process {}
    }

    /**
     * Runs the started session's events into states ([stateOf] null: no new state), and each change of the 3-D Secure
     * page it waits on through [confirmationOf]; a session that ends otherwise ends as [failed].
     */
    private class SdkPaymentProcess<S>(
        private val started: S,
        private val failed: S,
        private val stateOf: (SilentPaymentSessionEvent) -> S?,
        private val confirmationOf: (String?) -> S? = { null },
        private val begin: () -> SilentPaymentSession,
    ) : PaymentProcess<S> {
        // The two-state replay keeps, for example, Submitting followed by Confirmation for a late
        // collector.
        private val states = MutableSharedFlow<S>(replay = 2)
        private var job: Job? = null

        override fun start() {
            // Emitted before begin runs, so it comes first even when begin throws.
            states.tryEmit(started)
            // If begin throws, the states are started then failed, and no job is launched.
            runCatching(begin).onFailure { states.tryEmit(failed) }.onSuccess { session ->
                job = CoroutineScope(Dispatchers.Default).launch {
                    // drop(1) skips the first URL the flow yields when collected, so only later
                    // changes become states; with the default confirmationOf nothing is emitted.
                    val confirmations = launch { session.confirmationUrl.drop(1).collect { url -> confirmationOf(url)?.let { states.emit(it) } } }
                    // Any exception other than cancellation counts as no result, even after states
                    // were emitted, so failed follows them.
                    val last = try {
                        session.flow.mapNotNull(stateOf).onEach { states.emit(it) }.lastOrNull()
                    } catch (e: CancellationException) {
                        // Rethrown, so cancel ends the job without emitting failed.
                        throw e
                    } catch (e: Exception) {
                        null
                    }
                    // The URL watcher is a child coroutine, and it would keep the job running if
                    // its flow never ends.
                    confirmations.cancel()
                    // For example, a session flow that yields only Started has every event dropped
                    // by mapNotNull, so last is null and failed is emitted.
                    if (last == null) states.emit(failed)
                }
            }
        }

        override fun cancel() {
            // Cancelling the job also cancels the URL watcher, and no further state is emitted.
            job?.cancel()
        }

        override fun events(): Flow<S> = states
    }

    private companion object {
        /**
         * Analytics params with every field null and no extra values, used when the caller passes
         * none.
         */
        val NO_PARAMS = PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap())
    }
}
