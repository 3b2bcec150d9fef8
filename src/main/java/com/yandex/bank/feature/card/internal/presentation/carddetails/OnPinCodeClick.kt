/*
 * Answers a PIN-code tap by emitting only a ShowError side effect carrying the frozen-card PIN
 * notification text.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.utils.text.Text
import ru.yandex.mobile.gasstations.R

internal suspend fun CardDetailsViewModel.onPinCodeClick() {
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowError(
            text = Text.Resource(R.string.bank_sdk_card_card_frozen_pin_notification)
        )
    )
}
