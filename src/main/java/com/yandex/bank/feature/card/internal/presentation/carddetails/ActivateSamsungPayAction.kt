/*
 * Zero-argument callback that reports the Samsung Pay activation event with no parameters, then
 * starts activation through the view model's Samsung Pay holder.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private class ActivateSamsungPayAction(private val viewModel: CardDetailsViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
            "card.main_screen.samsungpay.activation.show",
            null
        )
        viewModel.samsungPayHolder.samsungPay.activateSamsungPay()
    }
}
