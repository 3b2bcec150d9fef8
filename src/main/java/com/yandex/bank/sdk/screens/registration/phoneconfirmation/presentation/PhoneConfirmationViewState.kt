/*
 * Bundles the phone confirmation screen's flags, texts and error state into one immutable value,
 * with PhoneMode choosing among three phone-field variants.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView

/**
 * The two phone strings and errorState are nullable, while agreement and phoneNumberErrorHint are
 * always required.
 */
data class PhoneConfirmationViewState(
    val isLoading: Boolean,
    val phoneMode: PhoneMode,
    val predefinedPhoneNumber: String?,
    val currentInput: String?,
    val agreement: String,
    val showLoadingInConfirmButton: Boolean,
    val isChangeNumberEnabled: Boolean,
    val errorState: ErrorView.State?,
    val showPhoneNumberError: Boolean,
    val phoneNumberErrorHint: Text,
    val showPhoneHint: Boolean
) {

    /**
     * phoneMode holds exactly one of these three values.
     */
    enum class PhoneMode {
        PREDEFINED, EDIT, DO_NOT_SHOW
    }
}
