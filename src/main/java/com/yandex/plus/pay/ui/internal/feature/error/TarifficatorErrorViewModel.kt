/*
 * Builds a fixed error screen for a failed payment, reports it to two analytics sinks, and maps
 * button presses onto the flow coordinator. A content factory makes the screen's content once,
 * from the payment type and error reason. That content becomes a screen state that is never
 * updated, and the click handlers reuse it, so each button acts on the same data the screen shows.
 * Analytics fire once when the view model is created and once when it is cleared.
 */
package com.yandex.plus.pay.ui.internal.feature.error

import analytics.TarifficatorErrorAnalytics
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.common.internal.error.content.PaymentErrorButtonContent
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import coordinator.CompositeAnalytics
import coordinator.FlowCoordinator
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentAction
import errorcontent.ErrorScreenContentFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.yandex.plus.core.analytics.logging.Logger
import format.toLogString

internal class TarifficatorErrorViewModel(
    private val coordinator: FlowCoordinator,
    private val analytics: CompositeAnalytics,
    private val tarifficatorErrorAnalytics: TarifficatorErrorAnalytics,
    private val logger: Logger,
    contentFactory: ErrorScreenContentFactory,
    private val errorState: TarifficatorErrorState.Error,
) : BaseViewModel() {
    /**
     * This must stay above screenState, because property initializers run in order and the state
     * reads this value.
     */
    private val content = contentFactory.create(
        errorState.paymentType,
        errorState.errorReason,
    )
    /**
     * The mutable flow is not kept anywhere, so this state never changes after construction. A
     * missing icon stays null, and a missing secondary button gives null text.
     */
    val screenState: StateFlow<TarifficatorErrorScreenState> = MutableStateFlow(
        TarifficatorErrorScreenState(
            title = content.title,
            subtitle = content.subtitle,
            icon = content.icon?.let { iconContent ->
                TarifficatorErrorScreenState.Icon(
                    imageId = iconContent.imageId,
                    contentDescription = iconContent.contentDescription,
                )
            },
            primaryButtonText = content.primaryButton.text,
            secondaryButtonText = content.secondaryButton?.text,
            paymentWarning = content.expandable,
        )
    ).asStateFlow()

    init {
        analytics.onErrorShown(errorState.errorReason, errorState.paymentParams)
        tarifficatorErrorAnalytics.onErrorShown(errorState.errorReason)
        // Since the state never changes, this logs a single line per view model.
        screenState.collectInScope(viewModelScope, ::logState)
    }

    private fun logState(state: TarifficatorErrorScreenState) {
        logger.log(
            PayUIScreenLogTag.PAYMENT_SCREEN,
            "Error screen: title=${state.title.toLogString()}, subtitle=${state.subtitle.toLogString()}, primaryButtonText=${state.primaryButtonText.toLogString()}, secondaryButtonText=${state.secondaryButtonText.toLogString()}",
        )
    }

    override fun onCleared() {
        tarifficatorErrorAnalytics.onScreenCleared(errorState.errorReason)
    }

    /**
     * Close cancels the flow, retry asks the coordinator to reconfigure, and change payment method
     * asks it for card selection; both coordinator actions pass no extra argument.
     */
    fun onButtonClick(action: PaymentErrorButtonContent.ClickAction) {
        when (action) {
            PaymentErrorButtonContent.ClickAction.CLOSE -> coordinator.cancel()
            PaymentErrorButtonContent.ClickAction.RETRY -> coordinator.onAction(PaymentAction.Reconfigure, null)
            PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD -> coordinator.onAction(PaymentAction.SelectCard, null)
        }
    }

    fun onPrimaryButtonClick() = onButtonClick(content.primaryButton.action)

    /**
     * With no secondary button this does nothing and returns null.
     */
    fun onSecondaryButtonClick() = content.secondaryButton?.let { onButtonClick(it.action) }

    /**
     * Unlike the content buttons, the close icon always cancels, whatever actions the content
     * assigns.
     */
    fun onCloseButtonClick() = coordinator.cancel()
}
