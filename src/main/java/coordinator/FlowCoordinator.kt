/*
 * The contract for running a composite offer's payment. A caller starts it with the offers,
 * session, analytics params and configuration. It then passes screen actions through onAction, and
 * ends the run with cancel or release. Progress is published through state.
 */
package coordinator

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentAction
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.FlowController
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/** Runs a composite offer's payment and the screens after it. */
internal interface FlowCoordinator : FlowController {
    /**
     * As a StateFlow it always holds a value and hands the latest one to each new collector.
     */
    val state: StateFlow<TarifficatorPaymentState>

    /**
     * Takes both the offer to pay and the original offer with its details; trace may be null.
     */
    fun start(
        offer: PlusPayCompositeOffers.Offer,
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        sessionId: UUID,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace?,
    )

    /** What the payment screen asks of the running payment (another card, pay again). */
    fun onAction(action: PaymentAction, trace: PaymentTrace?)

    override fun cancel()

    fun release()
}
