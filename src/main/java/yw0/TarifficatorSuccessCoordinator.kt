package yw0

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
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

/**
 * After a paid offer: the success screen (unless the configuration skips it), whose close ends the flow paid. The
 * upsale, family, contacts and partner-account steps of TarifficatorSuccessCoordinatorImpl are not in this build.
 */
internal class TarifficatorSuccessScreenCoordinator : TarifficatorSuccessCoordinator {
    private val mutableState = MutableStateFlow<TarifficatorSuccessState>(TarifficatorSuccessState.Idle)
    override val state: StateFlow<TarifficatorSuccessState> = mutableState.asStateFlow()
    private var params: TarifficatorPaymentParams? = null
    private var details: PlusPayCompositeOfferDetails? = null
    private var successSkipped = false

    override fun start(
        originalOffer: PlusPayCompositeOffers.Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        params: TarifficatorPaymentParams,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    ) {
        this.params = params
        this.details = originalOfferDetails
        this.successSkipped = ScreenToSkip.SUCCESS in paymentConfiguration.screensToSkip
    }

    override fun setPaymentType(type: PlusPayPaymentType) {
        val params = params ?: error("start must be called before the payment ends")
        mutableState.value = if (successSkipped) {
            TarifficatorSuccessState.Finished(type, params, null)
        } else {
            TarifficatorSuccessState.Success(type, params, details ?: error("start must be called before the payment ends"))
        }
    }

    override fun updateTrace(trace: PaymentTrace?) = Unit

    /** Closing the success screen ends the flow paid; in any other state there is nothing to close. */
    override fun cancel() {
        val success = mutableState.value as? TarifficatorSuccessState.Success ?: return
        mutableState.value = TarifficatorSuccessState.Finished(success.type, success.params, null)
    }

    override fun reset() {
        mutableState.value = TarifficatorSuccessState.Idle
    }

    override fun release() = reset()
}
