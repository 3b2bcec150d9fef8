/*
 * Holds what the code-confirmation screen renders, as ready values: texts, loading and visibility
 * flags, the code length, and an info message with its color attribute.
 */
package com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation

import androidx.annotation.AttrRes
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ToolbarView

/** What the code-confirmation screen shows. */
data class CodeConfirmationViewState(
    val toolbar: ToolbarView.State,
    val header: Text,
    val title: Text,
    val codeLength: Int,
    val isCodeLoading: Boolean,
    val isRetryButtonLoading: Boolean,
    val isGetNewCodeButtonVisible: Boolean,
    val infoMessage: Text?,
    @AttrRes val infoMessageColor: Int?,
    val isSupportButtonVisible: Boolean,
    val timerText: Text?,
    val changeAccountLink: Text?,
    val supportUrl: String?
) {
    /**
     * The entered code's state: neutral, wrong or accepted.
     */
    enum class CodeState { DEFAULT, ERROR, SUCCESS }
}
