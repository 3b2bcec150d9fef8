/*
 * Sets out the upsale step after a payment and the events that an upsale payment emits as a flow.
 * Callers hand in the paid offer, read the suggested upsale, start its payment and may cancel.
 * UpsaleOffer consumes those events and reports each one to analytics with the offer id.
 */
package upsale

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.analytics.AnalyticsReporter
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.EventHandler
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/** The upsale step after a payment: an offer suggested over the paid one, and its payment. */
internal interface UpsaleInteractor {
    fun prepareUpsale(offer: PlusPayCompositeOffers.Offer)
    suspend fun getUpsale(): PlusPayCompositeUpsale?
    fun startUpsalePayment(
        offer: PlusPayCompositeOffers.Offer,
        originalOffer: PlusPayCompositeOffers.Offer?,
        originalOfferDetails: PlusPayCompositeOfferDetails?,
        sessionId: UUID,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        paymentMethodId: String?,
        trace: PaymentTrace,
    ): Flow<TarifficatorPaymentAction>
    fun cancel()
}

/** An upsale payment's course. */
internal sealed interface TarifficatorPaymentAction {
    data class StartPayment(val paymentParams: TarifficatorPaymentParams) : TarifficatorPaymentAction
    data class PaymentSucceeded(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams) : TarifficatorPaymentAction
    data class PaymentFailed(
        val paymentType: PlusPayPaymentType,
        val paymentParams: TarifficatorPaymentParams,
        val errorReason: PlusPaymentFlowErrorReason,
    ) : TarifficatorPaymentAction
    /**
     * Unlike the succeeded and failed events, a cancellation may carry no payment type.
     */
    data class PaymentCancelled(val paymentType: PlusPayPaymentType?, val paymentParams: TarifficatorPaymentParams) : TarifficatorPaymentAction
}

/** Reports the course of the upsale payment of [offerId] to [reporter]. */
internal class UpsaleOffer(private val offerId: String, private val reporter: AnalyticsReporter) : EventHandler<TarifficatorPaymentAction> {
    /**
     * Only the event's class name goes into the report (for example "PaymentFailed"), not its
     * parameters or error reason. simpleName is null only for anonymous classes, and the subtypes
     * shown are all named.
     */
    override fun apply(event: TarifficatorPaymentAction) = reporter.report("upsale_payment", mapOf("offer" to offerId, "event" to event::class.simpleName))
}
