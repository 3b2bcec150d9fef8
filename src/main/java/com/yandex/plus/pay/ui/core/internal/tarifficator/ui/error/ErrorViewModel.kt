package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import ix0.ErrorRepository
import jx0.FlowContextInteractor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import lx0.ErrorRouter
import lx0.GetErrorScreenContentUseCase
import com.yandex.plus.core.analytics.logging.Logger
import px0.Router
import tx0.ErrorContentState

internal class ErrorViewModel(
    private val flowContextInteractor: FlowContextInteractor,
    private val getErrorScreenContentInteractor: GetErrorScreenContentUseCase,
    private val startCheckoutFlowInteractor: ErrorRepository,
    private val errorScreenAnalytics: ErrorRouter,
    private val router: Router,
    private val logger: Logger
) : ViewModel() {

    /**
     * Computed once, when the view model is built. Later changes to the flow context do not update
     * the screen.
     */
    private val errorContent = run {
        val context = flowContextInteractor.getContext()
        // Uses the newest purchase. When there are no purchases, the context's fallback purchase
        // is used instead.
        val purchase = context.purchases.lastOrNull() ?: context.fallbackPurchase
        when (val status = purchase.status) {
            is TarifficatorPurchase.PurchaseStatus.Error ->
                getErrorScreenContentInteractor.getErrorScreenContent(purchase.copy, status.reason)

            is TarifficatorPurchase.PurchaseStatus.Idle,
            is TarifficatorPurchase.PurchaseStatus.Success -> {
                // Idle and Success are not expected here. They are logged, and the screen still
                // shows the content for the Unexpected reason.
                logger.log(
                    PayUILogTag.TARIFFICATOR,
                    "Unexpected last payment status for error screen: $purchase"
                )
                getErrorScreenContentInteractor.getErrorScreenContent(
                    purchase.copy,
                    PlusPaymentFlowErrorReason.Unexpected
                )
            }
        }
    }

    /**
     * Must stay below errorContent. Property initializers run in declaration order, so moving it
     * above would read an uninitialized value.
     */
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
            // Both actions restart checkout. The launch is tied to viewModelScope, so it is
            // cancelled when the view model is cleared.
            PaymentErrorButtonContent.ClickAction.RETRY,
            PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD -> {
                viewModelScope.launch { startCheckoutFlowInteractor.startCheckout() }
            }

            PaymentErrorButtonContent.ClickAction.CLOSE ->
                router.close()
        }
    }

    override fun onCleared() {
        // Pairs with the opened report in init, so each instance reports one open and one close.
        errorScreenAnalytics.reportScreenClosed()
    }
}
