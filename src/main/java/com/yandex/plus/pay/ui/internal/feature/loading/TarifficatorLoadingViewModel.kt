/*
 * Maps the payment loading state to a fixed screen state, reports the screen as shown to analytics
 * and logs the state at debug level. The state is computed while the object is constructed. The
 * init block then sends one analytics report and starts logging from the view model scope, so
 * logging stops when that scope is cancelled.
 */
package com.yandex.plus.pay.ui.internal.feature.loading

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics as AnalyticsReporter
import androidx.lifecycle.viewModelScope
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.yandex.plus.core.analytics.logging.Logger
import strings.PaymentMethodStringsProvider as PaymentMethodProvider
import ru.yandex.mobile.gasstations.R
import text.toStringSafe
import base.BaseViewModel

internal class TarifficatorLoadingViewModel(
    private val strings: PaymentMethodProvider,
    analytics: AnalyticsReporter,
    private val logger: Logger,
    loading: TarifficatorPaymentState.Loading,
) : BaseViewModel() {

    /**
     * The mutable flow is not kept anywhere, so this state only ever holds the initial value
     * derived from the loading type.
     */
    val state: StateFlow<TarifficatorLoadingScreenState> = MutableStateFlow<TarifficatorLoadingScreenState>(
        when (val loadingType = loading.loadingType) {
            is PlusPayLoadingType.Initial -> TarifficatorLoadingScreenState.Hidden
            is PlusPayLoadingType.SendingReceipt,
            is PlusPayLoadingType.PaymentSubmit,
            is PlusPayLoadingType.Synchronization -> TarifficatorLoadingScreenState.Text(
                title = strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Title),
                subtitle = strings.get(R.string.PlusPay_Payment_Loader_ProcessingOrder_Subtitle),
            )
        }
    ).asStateFlow()

    init {
        // The payment method is passed as null when the payment type is null.
        analytics.reportLoadingScreenShown(loading.paymentType, loading.paymentType?.paymentMethod)

        // Because a StateFlow replays its current value to new collectors, this logs the single
        // state right away.
        state.collectInScope(viewModelScope, ::logState)
    }

    private fun logState(screenState: TarifficatorLoadingScreenState) {
        val message = when (screenState) {
            is TarifficatorLoadingScreenState.Hidden -> "Loading screen: no text"
            is TarifficatorLoadingScreenState.Text -> "Loading screen: title=${screenState.title.toStringSafe()}, " +
                "subtitle=${screenState.subtitle.toStringSafe()}"
        }
        logger.debug(PayUIScreenLogTag.PAYMENT_SCREEN, message)
    }
}
