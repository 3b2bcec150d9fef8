/*
 * Backs the checkout error screen: its state holds the generic unknown-error texts, both buttons
 * ask the shared coordinator to close the flow, and every state value is written to the debug log.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.error

import base.BaseViewModel
import checkout.TarifficatorCheckoutCoordinator
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import format.toLogString
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.lifecycle.viewModelScope
import com.yandex.plus.core.analytics.logging.Logger
import ru.yandex.mobile.gasstations.R
import strings.PaymentMethodStringsProvider

internal class TarifficatorCheckoutErrorViewModel(
    private val coordinator: TarifficatorCheckoutCoordinator,
    private val strings: PaymentMethodStringsProvider,
    private val logger: Logger,
) : BaseViewModel() {
    /**
     * Strings are resolved once, at construction; nothing in this class changes the value
     * afterwards.
     */
    val state = MutableStateFlow(
        TarifficatorCheckoutErrorState(
            title = strings.get(R.string.PlusPay_Error_Unknown_Title),
            text = strings.get(R.string.PlusPay_Error_Unknown_Subtitle),
            buttonText = strings.get(R.string.PlusPay_Error_Unknown_Button)
        )
    )

    fun onButtonClick() = coordinator.close()

    fun onCloseButtonClick() = coordinator.close()

    init {
        // StateFlow replays its current value, so the initial texts are logged at once, then each
        // later value that differs.
        state.collectInScope(viewModelScope) {
            logger.debug(
                PayUILogTag.CHECKOUT,
                "Checkout error screen: title=${it.title.toLogString()}, " +
                        "text=${it.text.toLogString()}, " +
                        "buttonText=${it.buttonText.toLogString()}"
            )
        }
    }
}
