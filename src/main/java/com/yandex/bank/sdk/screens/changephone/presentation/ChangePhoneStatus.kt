package com.yandex.bank.sdk.screens.changephone.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.mvp.StateMapper
import ru.yandex.mobile.gasstations.R

/** Where the change-phone status screen stands: the change under way, done ([Info]) or failed ([Error]). */
sealed interface ChangePhoneStatusState {

    sealed interface Status : ChangePhoneStatusState {
        /** Under way, with the server's texts once it sends some. */
        data class InProgress(val title: Text? = null, val description: Text? = null) : Status
    }

    data class Info(val title: Text, val message: Text) : ChangePhoneStatusState

    /** The change failed: the server's texts and the message that says so ([errorMessage]). */
    data class Error(val title: Text, val message: Text, val errorMessage: String) : ChangePhoneStatusState
}

/** What the screen shows: a progress while [loading], its texts, and its button's text (no button while under way). */
data class ChangePhoneStatusViewState(
    val loading: Boolean,
    val title: Text?,
    val message: Text?,
    val description: Text?,
    val buttonText: Text?
)

class ChangePhoneStatusViewStateMapper : StateMapper<ChangePhoneStatusState, ChangePhoneStatusViewState> {

    override fun mapToViewState(state: ChangePhoneStatusState) = when (state) {
        is ChangePhoneStatusState.Status.InProgress -> ChangePhoneStatusViewState(
            true, state.title ?: Text.Resource(R.string.bank_sdk_change_phone_in_progress), state.description, null, null
        )
        is ChangePhoneStatusState.Info -> ChangePhoneStatusViewState(
            false, state.title, state.message, null, Text.Resource(R.string.bank_sdk_change_phone_done)
        )
        is ChangePhoneStatusState.Error -> ChangePhoneStatusViewState(
            false, state.title, state.message, Text.Constant(state.errorMessage), Text.Resource(R.string.bank_sdk_change_phone_close)
        )
    }
}
