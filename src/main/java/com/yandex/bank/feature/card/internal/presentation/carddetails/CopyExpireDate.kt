package com.yandex.bank.feature.card.internal.presentation.carddetails

import ru.yandex.mobile.gasstations.R

/**
 * Unlike the number and CVV copies, no analytics event is reported here. The value is shown first,
 * then the tooltip.
 */
internal suspend fun CardDetailsViewModel.copyExpireDate(cardExpirationDate: String) {
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowValue(
            toastText = cardExpirationDate,
            titleResId = R.string.bank_sdk_card_card_expiratio_date_title,
        )
    )
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowTooltip(
            textResId = R.string.bank_sdk_card_card_expiration_date_copied,
            anchorView = CardDetailsViewModel.CardDetailsTooltipAnchorView.EXPIRE_DATE
        )
    )
}
