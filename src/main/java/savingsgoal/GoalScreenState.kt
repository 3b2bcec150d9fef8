/*
 * Turns the goal screen's state into what the screen shows, and follows the progress of the goal's
 * save. GoalStateMapper builds GoalScreenModel from GoalScreenState. StateCollector takes each
 * GoalState that the save emits, goes back on success and releases the idempotency token on an
 * error. It then writes isLoading into the view model's state, which the mapper turns into the
 * screen's wait.
 */
package savingsgoal

import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.api.SavingsActionStatus
import com.yandex.bank.feature.savings.internal.screens.goal.SavingsAccountGoalViewModel
import com.yandex.bank.core.mvp.StateMapper
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector
import savingsactions.GoalState

internal data class GoalScreenState(
    val title: String,
    val subtitle: String,
    val createdGoalDate: LocalDate?,
    val createdGoalAmount: MoneyEntity?,
    val enableFastAction: Boolean,
    val dateError: GoalScreenModel.InputError? = null,
    val amountError: GoalScreenModel.InputError? = null,
    val isLoading: Boolean = false,
)

/** What the goal screen shows: its texts, the goal given, each field's error and whether the save runs. */
internal data class GoalScreenModel(
    val title: Text,
    val subtitle: Text,
    val amount: String,
    val date: String,
    val amountError: InputError?,
    val dateError: InputError?,
    val isLoading: Boolean,
) {
    data class InputError(val text: Text)
}

internal class GoalStateMapper : StateMapper<GoalScreenState, GoalScreenModel> {
    /**
     * With no goal yet, both fields show empty. A set amount is written as its amount's plain
     * string, and a set date in LocalDate's ISO-8601 form.
     */
    override fun mapToViewState(state: GoalScreenState) = GoalScreenModel(
        title = Text.constant(state.title),
        subtitle = Text.constant(state.subtitle),
        amount = state.createdGoalAmount?.amount?.toPlainString().orEmpty(),
        date = state.createdGoalDate?.toString().orEmpty(),
        amountError = state.amountError,
        dateError = state.dateError,
        isLoading = state.isLoading,
    )
}

/** The goal's save: the screen waits while it runs and closes once the account has the goal. */
internal class StateCollector(private val viewModel: SavingsAccountGoalViewModel) : FlowCollector<GoalState> {
    /**
     * Handles each status the save reports and then updates the loading flag, in that order.
     */
    override suspend fun emit(value: GoalState) {
        when (value.status) {
            SavingsActionStatus.SUCCESS -> viewModel.router.back()
            // An error that comes without a Throwable releases nothing.
            SavingsActionStatus.ERROR -> value.error?.let { viewModel.releaseTokenOnError(SavingsAccountGoalViewModel.TOKEN_KEY, it) }
            SavingsActionStatus.IN_PROGRESS -> Unit
        }
        // Runs for every status, so isLoading is true only while the status is IN_PROGRESS. Both
        // success and error clear it.
        viewModel.setState(viewModel.getState().copy(isLoading = value.status == SavingsActionStatus.IN_PROGRESS))
    }
}
