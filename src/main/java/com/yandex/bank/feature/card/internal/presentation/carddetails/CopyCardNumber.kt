package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import ru.yandex.mobile.gasstations.R
import wq.CardDetails

internal suspend fun CardDetailsViewModel.copyCardNumber(details: CardDetails) {
    analyticsReporter.reportCardMainScreenDetailsCopy(AppAnalyticsReporter.CardMainScreenDetailsCopyField.NUMBER)

    // The full card number is shown unchanged as the toast text. The copy tooltip follows,
    // anchored to the card-number field.
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowValue(
            toastText = details.cardNumber,
            titleResId = R.string.bank_sdk_card_card_pan_title,
        )
    )
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowTooltip(
            textResId = R.string.bank_sdk_card_card_pan_copied,
            anchorView = CardDetailsViewModel.CardDetailsTooltipAnchorView.CARD_NUMBER
        )
    )
}
