package savingsdashboard

import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.SavingsDashboardPollStatus
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import layouts.HiddenLayout
import savingsdomain.SavingsDashboardData
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell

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

    /** [button] shows the balance, [header] colours the description; [toolbarIcon] opens support, when there is any. */
    data class Content(
        override val shimmerState: Boolean,
        val title: Text,
        val image: ImageModel?,
        val button: Button,
        val header: Header,
        val description: Text?,
        val balanceDescription: Text?,
        val toolbarIcon: ImageModel?,
        val animationEnabled: Boolean,
        val isDraggable: Boolean,
        val items: List<SavingsCell>,
    ) : SavingsDashboardViewState {
        data class Button(val text: String)
        data class Header(val color: ColorModel)
    }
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
                state.shimmerStatus, data.title, data.icon, SavingsDashboardViewState.Content.Button(data.balance.formattedAmount),
                SavingsDashboardViewState.Content.Header(ColorModel.Attr(R.attr.bankColor_textIcon_secondary)),
                Text.Constant(data.interestHints.joinToString("\n")), null,
                data.supportUrl?.let { ImageModel.Resource(R.drawable.bank_sdk_ic_toolbar_info) },
                state.canAnimateBalance && state.canAnimateBalanceReady, data.accountsCells.size > 1, data.accountsCells
            )
            state.isLoading -> SavingsDashboardViewState.Loading(state.shimmerStatus)
            else -> SavingsDashboardViewState.Error(state.shimmerStatus)
        }
    }
}
