package savingsdashboard

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.SavingsDashboardPollStatus
import eo.SideEffect
import eo.StateMapper
import images.ImageModel
import layouts.HiddenLayout
import savingsdomain.SavingsDashboardData
import zk.SavingsCell

/** Whether the dashboard has to ask again: an account is opening or closing, or no data came yet. */
internal val SavingsDashboardPollStatus.isNeedPolling: Boolean
    get() = this != SavingsDashboardPollStatus.NO_POLLING

/** The savings dashboard: what was loaded and how loading goes. */
internal data class SavingsDashboardState(
    val shimmerStatus: Boolean,
    val isError: Boolean,
    val isLoading: Boolean,
    val imageModel: ImageModel?,
    val savingsEntity: SavingsDashboardData?,
    val scrollPosition: Int,
    val closedItems: Set<HiddenLayout>,
    val canAnimateBalance: Boolean,
    val canAnimateBalanceReady: Boolean,
)

internal sealed interface SavingsDashboardViewState {
    val shimmerState: Boolean

    data class Loading(override val shimmerState: Boolean) : SavingsDashboardViewState

    data class Error(override val shimmerState: Boolean) : SavingsDashboardViewState

    data class Content(
        override val shimmerState: Boolean,
        val title: Text,
        val balance: String,
        val description: String,
        val items: List<SavingsCell>,
    ) : SavingsDashboardViewState
}

internal sealed interface SavingsDashboardSideEffect : SideEffect {
    object None : SavingsDashboardSideEffect
}

/** Data shows once loaded; before that the screen loads, and with none after loading it shows the error. */
internal class SavingsDashboardViewStateMapper : StateMapper<SavingsDashboardState, SavingsDashboardViewState> {
    override fun mapToViewState(state: SavingsDashboardState): SavingsDashboardViewState {
        val data = state.savingsEntity
        return when {
            data != null -> SavingsDashboardViewState.Content(
                state.shimmerStatus, data.title, data.balance.formattedAmount, data.interestHints.joinToString("\n"), data.accountsCells
            )
            state.isLoading -> SavingsDashboardViewState.Loading(state.shimmerStatus)
            else -> SavingsDashboardViewState.Error(state.shimmerStatus)
        }
    }
}
