package com.yandex.payment.sdk.ui.logic

import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics

/** What the card form tells its listener: a field got focus or was filled in, an error message was shown. */
sealed class InputEvent {
    data class FieldFocused(val field: TextFieldNameForAnalytics) : InputEvent()
    data class ErrorShown(val text: String) : InputEvent()
}
