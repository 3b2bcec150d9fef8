/*
 * Backs the rename screen. SavingsAccountNameViewStateMapper turns the screen's state into its
 * single Content view state. NameStateCollector follows each NameState of the rename: it goes back
 * on success and releases the view model's idempotency token on an error that has a cause. It then
 * writes isLoading into the view model's state, which the mapper shows.
 */
package savingsname

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import com.yandex.bank.feature.savings.internal.screens.name.SavingsAccountNameViewModel
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.flow.FlowCollector
import ru.yandex.mobile.gasstations.R
import savingsactions.NameState

internal data class SavingsAccountNameState(
    val title: String?,
    val subtitle: String?,
    val currentName: String?,
    val isLoading: Boolean = false,
)

internal sealed interface SavingsAccountNameViewState {
    data class Content(val title: Text, val subtitle: Text, val text: String, val isLoading: Boolean) : SavingsAccountNameViewState
}

internal class SavingsAccountNameViewStateMapper : StateMapper<SavingsAccountNameState, SavingsAccountNameViewState> {
    /**
     * With no title the default rename title shows, and with no subtitle an empty text. A null
     * current name becomes an empty field.
     */
    override fun mapToViewState(state: SavingsAccountNameState) = SavingsAccountNameViewState.Content(
        title = state.title?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_name_title),
        subtitle = state.subtitle?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
        text = state.currentName.orEmpty(),
        isLoading = state.isLoading,
    )
}

/** The rename's progress: the screen waits while it runs and closes once the account has its name. */
internal class NameStateCollector(private val viewModel: SavingsAccountNameViewModel) : FlowCollector<NameState> {
    override suspend fun emit(value: NameState) {
        when (value.status) {
            SavingsActionStatus.SUCCESS -> viewModel.router.back()
            // An error without a Throwable releases no token.
            SavingsActionStatus.ERROR -> value.error?.let { viewModel.releaseTokenOnError(SavingsAccountNameViewModel.TOKEN_KEY, it) }
            SavingsActionStatus.IN_PROGRESS -> Unit
        }
        // Set after every status, so loading stays on only while the status is IN_PROGRESS.
        viewModel.setState(viewModel.getState().copy(isLoading = value.status == SavingsActionStatus.IN_PROGRESS))
    }
}
