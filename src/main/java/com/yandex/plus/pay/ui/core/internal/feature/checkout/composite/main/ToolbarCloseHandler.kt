package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import x31.f_2

/**
 * Close button handler of the checkout toolbar: reports the close and closes the checkout.
 */
@Suppress("FunctionName")
private class ToolbarCloseHandler(
    private val `receiver`: TarifficatorCheckoutMainViewModel,
) : Function0<Unit> {
  public override fun invoke() {
    val analytics = `receiver`.analytics
    val screen = `receiver`.mainScreen
    val paymentParams = screen.paymentParams
    val sessionId = paymentParams.sessionId
    val offer = paymentParams.offer
    val paymentType = screen.paymentType
    // The report runs before onBackClicked() closes the checkout; a null payment type is reported
    // as null rather than passed to f_2.P.
    analytics.reportCheckoutClosed(sessionId, offer, if (paymentType != null) f_2.P(paymentType) else null)
    `receiver`.onBackClicked()
  }
}
