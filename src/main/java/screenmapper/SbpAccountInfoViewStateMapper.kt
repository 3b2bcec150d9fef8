/*
 * Maps each SBP account-info state to the view state that the screen draws, one case for each
 * state.
 */
package screenmapper

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.mvp.StateMapper
import ru.yandex.mobile.gasstations.R
import screenstate.SbpAccountInfoState
import screenstate.SbpAccountInfoViewState

/** An error without the server's texts says the common ones. */
class SbpAccountInfoViewStateMapper : StateMapper<SbpAccountInfoState, SbpAccountInfoViewState> {
    /**
     * Unbinding reuses the confirmation view with its flag set to true, while UnbindConfirmation
     * passes false. An Error missing its title or its description gets the common default-error or
     * try-again text for that part.
     */
    override fun mapToViewState(state: SbpAccountInfoState): SbpAccountInfoViewState = when (state) {
        SbpAccountInfoState.Loading -> SbpAccountInfoViewState.Loading
        is SbpAccountInfoState.Content -> SbpAccountInfoViewState.Content(state.screenState)
        is SbpAccountInfoState.UnbindConfirmation -> SbpAccountInfoViewState.UnbindConfirmation(state.unbindState, false)
        is SbpAccountInfoState.Unbinding -> SbpAccountInfoViewState.UnbindConfirmation(state.unbindState, true)
        is SbpAccountInfoState.Error -> SbpAccountInfoViewState.Error(
            state.title ?: Text.Resource(R.string.bank_sdk_common_default_error),
            state.description ?: Text.Resource(R.string.bank_sdk_common_error_try_again)
        )
    }
}
