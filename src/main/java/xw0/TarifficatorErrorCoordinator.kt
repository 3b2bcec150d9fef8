package xw0

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The error screen after a failed payment, then the end of the flow. */
internal interface TarifficatorErrorCoordinator {
    val state: StateFlow<TarifficatorErrorState>

    fun start(components: TarifficatorPaymentParams, paymentAnalyticsParams: PlusPayPaymentAnalyticsParams, paymentConfiguration: PlusPayUIPaymentConfiguration)

    fun showError(error: PlusPaymentFlowErrorReason, type: PlusPayPaymentType)

    fun cancel()

    fun release()
}

/** Ends the flow with the payment's error: the payment screen's error screen is not in this build. */
internal class TarifficatorErrorCoordinatorImpl : TarifficatorErrorCoordinator {
    private val mutableState = MutableStateFlow<TarifficatorErrorState>(TarifficatorErrorState.Idle)
    override val state: StateFlow<TarifficatorErrorState> = mutableState.asStateFlow()
    private var params: TarifficatorPaymentParams? = null

    override fun start(components: TarifficatorPaymentParams, paymentAnalyticsParams: PlusPayPaymentAnalyticsParams, paymentConfiguration: PlusPayUIPaymentConfiguration) {
        params = components
    }

    override fun showError(error: PlusPaymentFlowErrorReason, type: PlusPayPaymentType) {
        mutableState.value = TarifficatorErrorState.Finished(type, params ?: error("start must be called before showError"), error)
    }

    override fun cancel() = Unit

    override fun release() {
        mutableState.value = TarifficatorErrorState.Idle
    }
}
