/*
 * Opens the given agreement URL through the view model's screen helper, then reports an
 * agreement-open analytics event with no parameters.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

internal class AgreementUrlOpenAction(private val fragment: CardLandingFragment) : (String) -> Unit {
    override fun invoke(url: String) {
        with(fragment.viewModel) {
            cardOpenScreenHelper.open(url)
            reporter.eventReporter.reportEvent("card.create.agreement.open", null)
        }
    }
}
