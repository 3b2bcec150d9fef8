package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import ru.yandex.mobile.gasstations.R
import carddetails.BankCardDetails

internal suspend fun CardDetailsViewModel.copyCardNumber(details: BankCardDetails) {
    analyticsReporter.reportCardMainScreenDetailsCopy(AppAnalyticsReporter.CardMainScreenDetailsCopyField.NUMBER)

    // The full card number is copied unchanged to the clipboard. The copy tooltip follows,
    // anchored to the card-number field.
    emitSideEffect(
        CardDetailsViewModel.SideEffect.Copied(
            value = details.number,
            label = R.string.bank_sdk_card_card_pan_title,
        )
    )
    emitSideEffect(
        CardDetailsViewModel.SideEffect.Tooltip(
            textId = R.string.bank_sdk_card_card_pan_copied,
            anchor = CardDetailsViewModel.CardDetailsTooltipAnchorView.CARD_NUMBER
        )
    )
}
