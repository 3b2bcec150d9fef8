package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import ru.yandex.mobile.gasstations.R
import wq.CardDetails

internal suspend fun CardDetailsViewModel.copyCvv(details: CardDetails) {
    analyticsReporter.reportCardMainScreenDetailsCopy(AppAnalyticsReporter.CardMainScreenDetailsCopyField.CVV)
    // The CVV string is passed unchanged as the toast text. The confirmation tooltip is emitted
    // after it, anchored to the CVV field.
    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowValue(
            toastText = details.cvv,
            titleResId = R.string.bank_sdk_card_card_cvv_title,
        )
    )

    emitSideEffect(
        CardDetailsViewModel.SideEffect.ShowTooltip(
            textResId = R.string.bank_sdk_card_card_cvv_copied,
            anchorView = CardDetailsViewModel.CardDetailsTooltipAnchorView.CVV
        )
    )
}
