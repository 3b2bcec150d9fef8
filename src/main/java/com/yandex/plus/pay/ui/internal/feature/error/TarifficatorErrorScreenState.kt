package com.yandex.plus.pay.ui.internal.feature.error

import errorcontent.ErrorScreenContent

/** What the payment error screen shows: its texts, the explanation to expand, and the buttons' texts. */
internal data class TarifficatorErrorScreenState(
    val title: String,
    val subtitle: String,
    val icon: Icon?,
    val primaryButtonText: String,
    val secondaryButtonText: String?,
    val paymentWarning: ErrorScreenContent.Expandable?,
) {
    data class Icon(val imageId: Int, val contentDescription: String?)
}
