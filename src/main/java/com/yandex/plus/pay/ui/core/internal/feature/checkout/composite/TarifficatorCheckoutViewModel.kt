/*
 * Runs the composite-offer checkout: the coordinator is prepared with the offer and payment
 * context, then each screen state it emits is forwarded to the router. collectLatest in
 * viewModelScope cancels work for an older state when a newer one arrives, and stops when the
 * ViewModel is cleared, which is also when the coordinator is released.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite

import analytics.TarifficatorCheckoutAnalytics
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import checkout.TarifficatorCheckoutCoordinator
import checkout.TarifficatorCheckoutRouter
import com.yandex.plus.home.common.utils.collectLatestInScope
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.core.paytrace.PaymentTrace
import java.util.UUID

internal class TarifficatorCheckoutViewModel(
    private val offer: PlusPayCompositeOffers.Offer,
    sessionId: UUID,
    paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
    paymentConfiguration: PlusPayUIPaymentConfiguration,
    trace: PaymentTrace,
    internal val coordinator: TarifficatorCheckoutCoordinator,
    private val router: TarifficatorCheckoutRouter,
    private val tarifficatorCheckoutAnalytics: TarifficatorCheckoutAnalytics,
) : BaseViewModel() {

    init {
        // prepare comes first so the coordinator has its offer and context before screens is
        // collected.
        coordinator.prepare(offer, sessionId, paymentAnalyticsParams, paymentConfiguration, trace)
        coordinator.screens.collectLatestInScope(viewModelScope) { screen ->
            when (screen) {
                is TarifficatorCheckoutScreen.Main -> router.showMain(screen)
                is TarifficatorCheckoutScreen.Error -> router.showError(screen)
                is TarifficatorCheckoutScreen.Loading -> router.showLoading(screen)
                is TarifficatorCheckoutScreen.Exit -> {
                    // Exit shows no screen; it reports the close and leaves the flow.
                    tarifficatorCheckoutAnalytics.reportClosed(offer)
                    router.close()
                }
            }
        }
        // The collector is launched, not awaited, so this runs right after it starts.
        tarifficatorCheckoutAnalytics.reportOpened(offer)
    }

    override fun onCleared() {
        coordinator.release()
    }
}
