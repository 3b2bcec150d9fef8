package screenstate

import com.yandex.bank.core.utils.text.Text
import divdata.BankDivData

/** The SBP account sheet: its div while shown, then the unbinding's confirmation and progress; an error with its texts. */
sealed interface SbpAccountInfoState {
    object Loading : SbpAccountInfoState
    data class Content(val screenState: BankDivData, val unbindState: UnbindState) : SbpAccountInfoState
    data class UnbindConfirmation(val unbindState: UnbindState) : SbpAccountInfoState
    data class Unbinding(val unbindState: UnbindState) : SbpAccountInfoState
    data class Error(val title: Text? = null, val description: Text? = null) : SbpAccountInfoState
}

/** The server's texts of the unbinding: its confirmation and the notice of how it went. */
data class UnbindState(
    val title: Text,
    val subtitle: Text,
    val confirmButton: Text,
    val cancelButton: Text,
    val successNotification: Notification,
    val failureNotification: Notification,
) {
    data class Notification(val title: Text, val subtitle: Text)
}

sealed interface SbpAccountInfoViewState {
    object Loading : SbpAccountInfoViewState
    data class Content(val divData: BankDivData) : SbpAccountInfoViewState

    /** The confirmation; [inProgress] while the unbinding runs. */
    data class UnbindConfirmation(val unbindState: UnbindState, val inProgress: Boolean) : SbpAccountInfoViewState
    data class Error(val title: Text, val description: Text) : SbpAccountInfoViewState
}
