/*
 * Copies the given expiration date string to the clipboard, then shows a confirmation tooltip
 * anchored to the expiration-date field.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import ru.yandex.mobile.gasstations.R

internal suspend fun CardDetailsViewModel.copyExpireDate(cardExpirationDate: String) {
    emitSideEffect(
        CardDetailsViewModel.SideEffect.Copied(
            value = cardExpirationDate,
            label = R.string.bank_sdk_card_card_expiratio_date_title,
        )
    )
    // Emitted after the Copied effect, so the tooltip follows the copy; the date is passed through
    // exactly as received.
    emitSideEffect(
        CardDetailsViewModel.SideEffect.Tooltip(
            textId = R.string.bank_sdk_card_card_expiration_date_copied,
            anchor = CardDetailsViewModel.CardDetailsTooltipAnchorView.EXPIRE_DATE
        )
    )
}
