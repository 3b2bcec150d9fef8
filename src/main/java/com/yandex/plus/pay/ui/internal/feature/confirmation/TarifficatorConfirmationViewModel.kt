/*
 * Times a single 3DS confirmation: a coroutine started at construction reports a timeout, the
 * fragment's page-loaded callback cancels it, and clearing the view model reports the confirmation
 * closed.
 */
package com.yandex.plus.pay.ui.internal.feature.confirmation

import analytics.TarifficatorPaymentAnalytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import diagnostics.Diagnostic
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import timeouts.PaymentTimeouts

internal class TarifficatorConfirmationViewModel(
    val tarifficatorPaymentAnalytics: TarifficatorPaymentAnalytics,
    val logger: Logger,
    private val diagnostic: Diagnostic,
    val paymentConfirmation: TarifficatorPaymentState.PaymentConfirmation,
) : ViewModel() {

    // Reports a timeout unless the confirmation page loads first.
    val timeoutJob: Job = viewModelScope.launch {
        val timeoutMs = PaymentTimeouts.confirmationTimeoutMs
        // Suspends for the configured time; cancelling the job during this wait skips both the
        // error log and the diagnostic report.
        delay(timeoutMs)
        logger.error(
            PayUIScreenLogTag.PAYMENT_SCREEN,
            "3ds.Error.TimeOut: timeOutTimeMs=$timeoutMs",
        )
        diagnostic.reportConfirmationTimeout(paymentConfirmation.confirmation, timeoutMs)
    }

    fun onWebPageLoaded() {
        // Cancelling a job that has already finished does nothing, so later page loads have no
        // effect.
        timeoutJob.cancel()
    }

    override fun onCleared() {
        // viewModelScope is cancelled on clear, so a pending timeout never fires after this
        // report.
        tarifficatorPaymentAnalytics.reportConfirmationClosed(paymentConfirmation.paymentType)
    }
}
