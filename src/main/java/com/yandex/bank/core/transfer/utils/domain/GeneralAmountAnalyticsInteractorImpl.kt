/*
 * Reports amount edits to analytics: onAmountChanged stores the latest raw input and receiver
 * choice in a state flow, and logAmountEdited suspends while it collects that flow and sends
 * "transfer.amount_edited" events. Events are sent only while logAmountEdited runs, and since a
 * state flow keeps its current value, the last amount set before collection starts is still
 * reported once.
 */
package com.yandex.bank.core.transfer.utils.domain

import cashback.CashbackColors
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.utils.NumberFormatUtils
import java.math.BigDecimal
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class GeneralAmountAnalyticsInteractorImpl(
    private val analyticsReporter: AppAnalyticsReporter,
) {

    /**
     * Starts as null so that nothing is reported before the first onAmountChanged call;
     * filterNotNull drops this initial value.
     */
    private val amountState = MutableStateFlow<AmountWrapper?>(null)

    fun onAmountChanged(amount: String, receiverChosen: Boolean) {
        amountState.value = AmountWrapper(amount, receiverChosen)
    }

    @OptIn(FlowPreview::class)
    suspend fun logAmountEdited() {
        // Waits until the input has been unchanged for 300 ms, formats it, and drops a result
        // equal to the previous one, so edits that give the same formatted text on the same screen
        // are reported once.
        amountState
            .filterNotNull()
            .debounce(300L)
            .map { amountWrapper ->
                val screen = amountWrapper.screen
                // Input that the parser turns into null, such as an unparseable string, is
                // reported as a zero amount.
                val amount = NumberFormatUtils.inputToBigDecimal(amountWrapper.amount) ?: BigDecimal.ZERO
                CashbackColors.formatAmount(amount) to screen
            }
            .distinctUntilChanged()
            .collect { (newValue, screen) ->
                analyticsReporter.reporter.reportEvent(
                    "transfer.amount_edited",
                    mapOf(
                        "new_value" to newValue,
                        "screen" to screen.originalValue
                    )
                )
            }
    }

    data class AmountWrapper(
        val amount: String,
        val receiverChosen: Boolean
    ) {

        /**
         * Fixed when the wrapper is created: a chosen receiver maps to FINISH and no receiver maps
         * to START.
         */
        val screen: AppAnalyticsReporter.TransferAmountEditedScreen =
            if (receiverChosen) {
                AppAnalyticsReporter.TransferAmountEditedScreen.FINISH
            } else {
                AppAnalyticsReporter.TransferAmountEditedScreen.START
            }
    }
}
