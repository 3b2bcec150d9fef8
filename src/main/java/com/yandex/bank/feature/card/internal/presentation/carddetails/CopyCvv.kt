package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import ru.yandex.mobile.gasstations.R
import carddetails.BankCardDetails

internal suspend fun CardDetailsViewModel.copyCvv(details: BankCardDetails) {
    analyticsReporter.reportCardMainScreenDetailsCopy(AppAnalyticsReporter.CardMainScreenDetailsCopyField.CVV)
    // The CVV string is copied unchanged to the clipboard. The confirmation tooltip is emitted
    // after it, anchored to the CVV field.
    emitSideEffect(
        CardDetailsViewModel.SideEffect.Copied(
            value = details.cvv,
            label = R.string.bank_sdk_card_card_cvv_title,
        )
    )

    emitSideEffect(
        CardDetailsViewModel.SideEffect.Tooltip(
            textId = R.string.bank_sdk_card_card_cvv_copied,
            anchor = CardDetailsViewModel.CardDetailsTooltipAnchorView.CVV
        )
    )
}
