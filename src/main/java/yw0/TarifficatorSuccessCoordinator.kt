package yw0

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The screens after a paid offer, then the end of the flow. */
internal interface TarifficatorSuccessCoordinator {
    val state: StateFlow<TarifficatorSuccessState>

    fun start(
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        params: TarifficatorPaymentParams,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    )

    fun setPaymentType(type: PlusPayPaymentType)

    fun updateTrace(trace: PaymentTrace?)

    fun cancel()

    fun reset()

    fun release()
}

/** Ends the flow with the paid result: the payment screen's after-payment screens are not in this build. */
internal class TarifficatorSuccessScreenCoordinator : TarifficatorSuccessCoordinator {
    private val mutableState = MutableStateFlow<TarifficatorSuccessState>(TarifficatorSuccessState.Idle)
    override val state: StateFlow<TarifficatorSuccessState> = mutableState.asStateFlow()
    private var params: TarifficatorPaymentParams? = null

    override fun start(
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        params: TarifficatorPaymentParams,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    ) {
        this.params = params
    }

    override fun setPaymentType(type: PlusPayPaymentType) {
        mutableState.value = TarifficatorSuccessState.Finished(type, params ?: error("start must be called before the payment ends"), null)
    }

    override fun updateTrace(trace: PaymentTrace?) = Unit

    override fun cancel() = Unit

    override fun reset() {
        mutableState.value = TarifficatorSuccessState.Idle
    }

    override fun release() = reset()
}
