/*
 * Declares a composite offer's checkout as two parts. The coordinator takes an offer and its
 * payment settings in prepare, publishes the screen to show and the payment's result as state
 * flows, and starts, closes and releases the payment. The router shows each kind of screen in the
 * activity.
 */
package checkout

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutScreen
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import kotlinx.coroutines.flow.StateFlow
import java.util.UUID

/** Runs a composite offer's checkout: loads what it shows, starts its payment and ends it. */
internal interface TarifficatorCheckoutCoordinator {
    /**
     * A StateFlow always holds a value, so a new collector gets the current screen at once.
     */
    val screens: StateFlow<TarifficatorCheckoutScreen>
    /**
     * Nullable, so collectors must handle the state with no result.
     */
    val results: StateFlow<TarifficatorPaymentResultInternal?>

    fun prepare(
        offer: Offer,
        sessionId: UUID,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
        trace: PaymentTrace,
    )

    /**
     * The agreement is nullable, so a payment can start without one.
     */
    fun startPayment(agreement: PlusPayMailingAdsAgreement?, trace: PaymentTrace)

    fun close()

    fun release()
}

/** Shows the checkout's screens in its activity. */
internal interface TarifficatorCheckoutRouter {
    /**
     * Each show method takes one subtype of TarifficatorCheckoutScreen, so the caller picks the
     * method by the screen's kind.
     */
    fun showMain(screen: TarifficatorCheckoutScreen.Main)
    fun showError(screen: TarifficatorCheckoutScreen.Error)
    fun showLoading(screen: TarifficatorCheckoutScreen.Loading)
    fun close()
}
