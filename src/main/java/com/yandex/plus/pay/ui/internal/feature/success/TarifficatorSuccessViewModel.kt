/*
 * Builds the success screen's state from a given success result and reports the screen's life to
 * two analytics objects. The state is a MutableStateFlow made once, when the ViewModel is
 * constructed. Init then sends the open and shown events and logs the states the flow delivers
 * while viewModelScope is active. onCleared closes the shown event under the same session id. The
 * button click reports the current button text and then hands control to the coordinator.
 */
package com.yandex.plus.pay.ui.internal.feature.success

import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.FlowController
import tarifficator.SuccessAnalytics
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import format.toLogString
import kotlinx.coroutines.flow.MutableStateFlow
import com.yandex.plus.core.analytics.logging.Logger
import ru.yandex.mobile.gasstations.R
import analytics.TarifficatorSuccessAnalytics
import strings.PaymentMethodStringsProvider
import base.BaseViewModel

internal class TarifficatorSuccessViewModel(
    private val coordinator: FlowController,
    private val strings: PaymentMethodStringsProvider,
    private val analytics: SuccessAnalytics,
    private val tarifficatorSuccessAnalytics: TarifficatorSuccessAnalytics,
    private val logger: Logger,
    private val successState: TarifficatorSuccessState.Success
) : BaseViewModel() {

    val uiState = MutableStateFlow(
        TarifficatorSuccessScreenState(
            imageUrls = with(successState.details) {
                // The tariff image comes first, if there are tariff details, followed by one image
                // per option offer in their order. For example, no tariff details and two options
                // give two images, and neither gives an empty list.
                buildList {
                    tariffDetails?.let { tariffDetails ->
                        add(
                            PlusThemedImage(
                                light = tariffDetails.lightImageUrl,
                                dark = tariffDetails.darkImageUrl,
                            )
                        )
                    }
                    optionOffersDetails.forEach { optionDetails ->
                        add(
                            PlusThemedImage(
                                light = optionDetails.lightImageUrl,
                                dark = optionDetails.darkImageUrl,
                            )
                        )
                    }
                }
            },
            title = successState.details.successScreen.title,
            subtitle = successState.details.successScreen.message,
            buttonText = strings.get(R.string.PlusPay_Success_Button),
        ),
    )

    init {
        // The open event gets the whole params and the payment type. The shown and close events
        // get only the session id, so those two can be matched.
        analytics.onOpen(successState.params, successState.type)
        tarifficatorSuccessAnalytics.onShown(successState.params.sessionId)

        // Each state is logged with title, subtitle and button text passed through toLogString.
        uiState.collectInScope(viewModelScope) { state ->
            logger.log(
                tag = PayUIScreenLogTag.PAYMENT_SCREEN,
                message = "Success screen: title=${state.title.toLogString()}, subtitle=${state.subtitle.toLogString()}" +
                    ", buttonText=${state.buttonText.toLogString()}",
            )
        }
    }

    override fun onCleared() {
        tarifficatorSuccessAnalytics.onClose(successState.params.sessionId)
    }

    fun onSuccessButtonClick() {
        // The button text is read from uiState.value at click time, so it is the text on screen
        // that gets reported. Reporting comes before cancel so the click is recorded before the
        // flow ends.
        analytics.onButtonClick(successState.params, successState.type, uiState.value.buttonText)
        coordinator.cancel()
    }
}
