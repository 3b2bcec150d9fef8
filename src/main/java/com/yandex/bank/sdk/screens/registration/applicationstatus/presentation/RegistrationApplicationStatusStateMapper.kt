/*
 * Turns each application status state into the view state's four values: loading flag, title,
 * message and support URL.
 */
package com.yandex.bank.sdk.screens.registration.applicationstatus.presentation

import com.yandex.bank.core.mvp.StateMapper
import registrationstate.RegistrationApplicationStatusState
import registrationstate.RegistrationApplicationStatusViewState

/** A progress (the application in review) while the application is under way; a failure shows the server's reason. */
internal class RegistrationApplicationStatusStateMapper :
    StateMapper<RegistrationApplicationStatusState, RegistrationApplicationStatusViewState> {

    /**
     * Progress shows the spinner and the in-review title alone. A screen error passes the server's
     * title, message and support link through. A failed product opening shows only the common
     * error title, with its support link.
     */
    override fun mapToViewState(state: RegistrationApplicationStatusState) = when (state) {
        is RegistrationApplicationStatusState.Progress -> RegistrationApplicationStatusViewState(
            true, com.yandex.bank.core.utils.text.Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_initial_application_in_review), null, null
        )
        is RegistrationApplicationStatusState.Error.Screen ->
            RegistrationApplicationStatusViewState(false, state.title, state.message, state.errorSupportUrl)
        is RegistrationApplicationStatusState.Error.OpenProductError -> RegistrationApplicationStatusViewState(
            false, com.yandex.bank.core.utils.text.Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_common_default_error),
            null, state.errorSupportUrl
        )
    }
}
