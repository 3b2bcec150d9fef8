/*
 * Passes each received token to the view model's settings verification through onTokenReceived.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

private class SettingsTokenHandler(
    private val receiver: CardDetailsViewModel
) : (String) -> Unit {

    override fun invoke(token: String) {
        receiver.settingsVerification.onTokenReceived(token)
    }
}
