/*
 * Builds the content of a payment error screen from the purchase status held in the flow context,
 * and turns the screen's button clicks into either a new checkout start or closing through the
 * router. The content is computed once, at construction, and wrapped in a state flow. The primary
 * and secondary button handlers read their actions from that state, so a button acts on what the
 * screen shows. Screen opening is reported in init and screen closing in onCleared.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import errorcontent.ErrorScreenContentFactory
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout.StartCheckoutFlowInteractor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.internal.tarifficator.Router

internal class ErrorViewModel(
    private val flowContextInteractor: FlowContextRepository,
    private val getErrorScreenContentInteractor: ErrorScreenContentFactory,
    private val startCheckoutFlowInteractor: StartCheckoutFlowInteractor,
    private val errorScreenAnalytics: ErrorRouter,
    val router: Router,
    private val logger: Logger
) : ViewModel() {

    /**
     * Idle and Success are not expected on this screen. They are logged and mapped to the
     * Unexpected reason, so the screen still gets content to show.
     */
    private val errorContent = run {
        val purchase = flowContextInteractor.context.purchase
        when (val status = purchase.status) {
            is TarifficatorPurchase.PurchaseStatus.Error ->
                getErrorScreenContentInteractor.create(purchase.getPaymentType(), status.reason)

            is TarifficatorPurchase.PurchaseStatus.Idle,
            is TarifficatorPurchase.PurchaseStatus.Success -> {
                logger.log(
                    PayUILogTag.TARIFFICATOR,
                    "Unexpected last payment status for error screen: $purchase"
                )
                getErrorScreenContentInteractor.create(
                    purchase.getPaymentType(),
                    PlusPaymentFlowErrorReason.Unexpected
                )
            }
        }
    }

    val contentState = MutableStateFlow(
        ErrorContentState(
            errorContent = errorContent
        )
    )

    init {
        errorScreenAnalytics.reportScreenOpened()
    }

    fun doOnButtonClick(action: PaymentErrorButtonContent.ClickAction) {
        when (action) {
            PaymentErrorButtonContent.ClickAction.RETRY,
            PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD -> {
                // Retry and changing the payment method share one path: both restart checkout in
                // viewModelScope, so the launch is cancelled if the view model is cleared.
                viewModelScope.launch { startCheckoutFlowInteractor.startCheckoutFlow() }
            }

            PaymentErrorButtonContent.ClickAction.CLOSE ->
                router.close()
        }
    }

    fun onPrimaryButtonClick() = doOnButtonClick(contentState.value.errorContent.primaryButton.action)

    /**
     * The secondary button is optional; when it is null the click does nothing and the call
     * returns null.
     */
    fun onSecondaryButtonClick() = contentState.value.errorContent.secondaryButton?.let { doOnButtonClick(it.action) }

    fun onCloseButtonClick() = router.close()

    override fun onCleared() {
        errorScreenAnalytics.reportScreenClosed()
    }
}
