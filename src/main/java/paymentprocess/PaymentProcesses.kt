package paymentprocess

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import ft0.PaymentOption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import payinternal.PaymentInteractorDependency
import java.util.UUID

/** Creates the pay SDK's payment processes of a clicked composite offer. */
interface PaymentProcessFactory {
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
    fun start()
    fun cancel()
    fun events(): Flow<S>
}

interface InAppPaymentProcess : PaymentProcess<PaymentProcessState>

interface NativePaymentProcess : PaymentProcess<NativePaymentProcessState>

/** A Google Play payment's steps. */
sealed interface PaymentProcessState {
    val params: TarifficatorPaymentParams

    data class Initialized(override val params: TarifficatorPaymentParams) : PaymentProcessState
    data class SendingReceipt(override val params: TarifficatorPaymentParams) : PaymentProcessState
    data class Completed(override val params: TarifficatorPaymentParams) : PaymentProcessState
    data class Error(override val params: TarifficatorPaymentParams, val status: GooglePlayBuyResult.ErrorStatus) : PaymentProcessState
}

/** A card payment's steps. */
sealed interface NativePaymentProcessState {
    object Submitting : NativePaymentProcessState
    data class Result(val status: PlusPaySubmitResult.Status) : NativePaymentProcessState
    object Synchronizing : NativePaymentProcessState
    object Completed : NativePaymentProcessState
    object Failed : NativePaymentProcessState
}

/**
 * The pay SDK's composite-offer payments, started through its tarifficator service. A payment the
 * SDK refuses to start ends the process as failed.
 */
internal class TarifficatorPaymentProcessFactory(private val plusPay: PlusPayInternal) : PaymentProcessFactory, PaymentInteractorDependency {
    override val paymentProcessFactory: PaymentProcessFactory get() = this

    override fun createInAppPaymentProcess(
        clicked: PlusPayOffersAnalyticsTicket.OfferClicked?,
        params: PlusPayPaymentAnalyticsParams?,
        sessionId: UUID,
        syncTypes: Set<SyncType>,
    ): InAppPaymentProcess {
        val offer = clicked?.offer ?: error("An in-app payment needs its offer")
        val paymentParams = TarifficatorPaymentParams(offer, sessionId.toString())
        val process = SdkPaymentProcess(
            PaymentProcessState.Initialized(paymentParams),
            PaymentProcessState.Error(paymentParams, GooglePlayBuyResult.ErrorStatus.BILLING_INTERNAL_ERROR),
        ) { plusPay.tarifficatorService.startPayment2(PaymentOption.GooglePlay(offer), params ?: NO_PARAMS, sessionId, null) }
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
        val process = SdkPaymentProcess<NativePaymentProcessState>(NativePaymentProcessState.Submitting, NativePaymentProcessState.Failed) {
            plusPay.tarifficatorService.startPayment2(option, params ?: NO_PARAMS, sessionId, null)
        }
        return object : NativePaymentProcess, PaymentProcess<NativePaymentProcessState> by process {}
    }

    private class SdkPaymentProcess<S>(private val started: S, private val failed: S, private val begin: () -> Unit) : PaymentProcess<S> {
        private val states = MutableSharedFlow<S>(replay = 2)

        override fun start() {
            states.tryEmit(started)
            runCatching(begin).onFailure { states.tryEmit(failed) }
        }

        override fun cancel() = Unit

        override fun events(): Flow<S> = states
    }

    private companion object {
        val NO_PARAMS = PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap())
    }
}
