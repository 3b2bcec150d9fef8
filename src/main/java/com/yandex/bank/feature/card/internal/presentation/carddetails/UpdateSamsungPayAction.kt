/*
 * Zero-argument callback that reports the Samsung Pay update event with no parameters, then opens
 * the update page through the view model's holder.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private class UpdateSamsungPayAction(private val viewModel: CardDetailsViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
            "card.main_screen.samsungpay.update.show",
            null
        )
        viewModel.samsungPayHolder.samsungPay.goToUpdatePage()
    }
}
