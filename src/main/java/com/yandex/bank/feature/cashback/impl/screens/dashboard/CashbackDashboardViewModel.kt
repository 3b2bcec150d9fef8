/*
 * Loads the cashback dashboard for the screen's id and turns it into view state with a title,
 * balance, subtitle, category buttons and the active categories. Construction starts the load, and
 * `loadData` can be called again with `forceRefresh` to reload. Each load sets the state to
 * Loading, then to Content or Error when the interactor's result arrives. Promo entries are turned
 * into select-category buttons here, and the selector's own buttons are appended after them. Tasks
 * on the interactor's executor are cancelled on forced refresh and when the view model is cleared.
 */
package com.yandex.bank.feature.cashback.impl.screens.dashboard

import android.annotation.SuppressLint
import android.content.Context
import cashbackitems.ActiveCategoryItem
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.cashback.impl.domain.CashbackInteractor
import com.yandex.bank.feature.cashback.impl.entities.types.CashbackSelectionType
import dashboardstate.CashbackDashboardLoadingState
import dashboardstate.CashbackDashboardViewState
import dashboardstate.CashbackDashboardViewStateMapper
import entities.CashbackSelectorItemEntity
import entities.SelectCategoryButtonItem
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import ru.yandex.mobile.gasstations.R
import screens.CashbackScreenFactory
import support.SupportScreenProvider

/**
 * The held Context is used to resolve category titles into plain text for the rates line, which is
 * why the static field leak lint check is suppressed.
 */
@SuppressLint("StaticFieldLeak")
internal class CashbackDashboardViewModel(
    private val screenParams: CashbackDashboardScreenParams,
    private val context: Context,
    private val cashbackInteractor: CashbackInteractor,
    private val router: Router,
    private val screenFactory: CashbackScreenFactory,
    private val supportScreenProvider: SupportScreenProvider,
    private val reporter: AppAnalyticsReporter,
) : BaseViewModel<CashbackDashboardViewState, CashbackDashboardViewState>(
    initialStateProvider = { CashbackDashboardViewState() },
    CashbackDashboardViewStateMapper
) {
    // Builds one view model per set of screen params, and the id in those params is used for both
    // loading and navigation.
    interface CashbackDashboardViewModelFactory {
        fun create(screenParams: CashbackDashboardScreenParams): CashbackDashboardViewModel
    }

    // Each new instance starts a load and reports the open event once.
    init {
        loadData()
        reporter.eventReporter.reportEvent("cashback.dashboard_open", null)
    }

    // Cancels whatever is still running on the interactor's shared task executor once this
    // screen's view model is gone.
    override fun onCleared() {
        cashbackInteractor.dependencies.taskExecutor.cancelAll()
    }

    fun loadData(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            // Only the loading flag changes here, so fields from an earlier successful load stay
            // in the state while the reload runs.
            state = state.copy(state = CashbackDashboardLoadingState.Loading)
            if (forceRefresh) {
                // The executor tasks are cancelled only on a forced refresh; a plain call starts
                // another load without touching tasks already running.
                cashbackInteractor.dependencies.taskExecutor.cancelAll()
            }
            cashbackInteractor.loadDashboard(screenParams.id)
                .onSuccess { dashboard ->
                    state = state.copy(dashboard = dashboard)

                    // A missing suggested block or a missing promo list gives no promo buttons
                    // rather than a failure.
                    val promotionItems = dashboard.suggested?.promos?.map { item ->
                        // Categories the user picked or the promo predefines
                        val selectedCategories = item.categories.filter {
                            // Predefined categories appear on the button even when the user has
                            // not picked them.
                            it.isSelected || it.type == CashbackSelectionType.PREDEFINED
                        }
                        // Only user-picked categories take up the promo's slots
                        val selectedCount = item.categories.count { it.isSelected }
                        // For example, with maxCategories 3 and 1 pick, remainingSlots is 2 and
                        // the description is the plural for 2. With 0 picks the subtitle is shown,
                        // and with 3 or more picks there is no description.
                        val remainingSlots = item.maxCategories - selectedCount
                        SelectCategoryButtonItem(
                            id = item.promoId,
                            title = item.title,
                            description = when {
                                selectedCount == 0 -> item.subtitle
                                remainingSlots > 0 -> Text.Plural(
                                    pluralsResId = R.plurals.bank_sdk_cashback_select_categories_description_plurals,
                                    quantity = remainingSlots
                                )
                                else -> null
                            },
                            categories = selectedCategories,
                            ratesText = Text.Constant(
                                text = selectedCategories.joinToString(
                                    transform = {
                                        it.title.toCharSequence(context)
                                    }
                                )
                            )
                        )
                    } ?: emptyList()

                    // Promo buttons always come before the selector's buttons, whose order follows
                    // the selector items.
                    val buttonItems = buildList<SelectCategoryButtonItem> {
                        addAll(promotionItems)
                        addAll(
                            elements = (dashboard.selector?.items ?: emptyList())
                                .flatMap(CashbackSelectorItemEntity::buttons)
                        )
                    }

                    // Active categories keep only categories the user picked, so predefined ones
                    // that are not picked are left out. A category that appears under several
                    // buttons is listed once per button.
                    state = state.copy(
                        title = dashboard.title,
                        balance = dashboard.balance,
                        subtitle = dashboard.subtitle,
                        items = buttonItems,
                        activeCategories = buttonItems.flatMap { it.categories }.filter { it.isSelected }
                            .map { ActiveCategoryItem(it.image, it.title, it.percent, it.subtitle) },
                        state = CashbackDashboardLoadingState.Content,
                    )
                }
                .onFailure {
                    // The error replaces only the loading flag, and the dashboard data already in
                    // the state is kept.
                    state = state.copy(state = CashbackDashboardLoadingState.Error(it))
                    Logger.error("Exception during loadData() in CashbackDashboardViewModel", it)
                }
        }
    }

    /** Opens the categories of promo [promoId] to choose in. */
    fun onSelectCategoryClick(promoId: String) = router.navigateTo(screenFactory.categoriesScreen(screenParams.id, promoId))
}
