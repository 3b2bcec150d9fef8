package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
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

/** A failed payment's error screen (unless the configuration skips it), whose close ends the flow with the error. */
internal class TarifficatorErrorCoordinatorImpl : TarifficatorErrorCoordinator {
    private val mutableState = MutableStateFlow<TarifficatorErrorState>(TarifficatorErrorState.Idle)
    override val state: StateFlow<TarifficatorErrorState> = mutableState.asStateFlow()
    private var params: TarifficatorPaymentParams? = null
    private var errorSkipped = false

    override fun start(components: TarifficatorPaymentParams, paymentAnalyticsParams: PlusPayPaymentAnalyticsParams, paymentConfiguration: PlusPayUIPaymentConfiguration) {
        params = components
        errorSkipped = ScreenToSkip.ERROR in paymentConfiguration.screensToSkip
    }

    override fun showError(error: PlusPaymentFlowErrorReason, type: PlusPayPaymentType) {
        val params = params ?: error("start must be called before showError")
        mutableState.value = if (errorSkipped) {
            TarifficatorErrorState.Finished(type, params, error)
        } else {
            TarifficatorErrorState.Error(type, params, error)
        }
    }

    /** Closing the error screen ends the flow with its error; in any other state there is nothing to close. */
    override fun cancel() {
        val shown = mutableState.value as? TarifficatorErrorState.Error ?: return
        mutableState.value = TarifficatorErrorState.Finished(shown.paymentType, shown.paymentParams, shown.errorReason)
    }

    override fun release() {
        mutableState.value = TarifficatorErrorState.Idle
    }
}
