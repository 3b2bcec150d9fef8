package dashboardstate

import cashback.CashbackPromos
import cashbackitems.ActiveCategoryItem
import com.yandex.bank.core.utils.text.Text
import entities.SelectCategoryButtonItem
import com.yandex.bank.core.mvp.StateMapper

/** The cashback dashboard as shown: the last loaded dashboard stays while a reload runs or fails. */
internal data class CashbackDashboardViewState(
    val title: Text = Text.Empty.EMPTY,
    val subtitle: Text = Text.Empty.EMPTY,
    val balance: Text? = null,
    val items: List<SelectCategoryButtonItem> = emptyList(),
    val activeCategories: List<ActiveCategoryItem> = emptyList(),
    val state: CashbackDashboardLoadingState = CashbackDashboardLoadingState.Loading,
    val dashboard: CashbackPromos? = null
)

internal sealed interface CashbackDashboardLoadingState {
    object Loading : CashbackDashboardLoadingState
    object Content : CashbackDashboardLoadingState
    data class Error(val throwable: Throwable) : CashbackDashboardLoadingState
}

/** The state is shown as it is. */
internal val CashbackDashboardViewStateMapper = StateMapper<CashbackDashboardViewState, CashbackDashboardViewState> { it }
