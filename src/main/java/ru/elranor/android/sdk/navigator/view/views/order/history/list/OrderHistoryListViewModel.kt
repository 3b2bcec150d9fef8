/*
 * Builds the paged order-history list and its summary figures as LiveData for a screen. reload
 * fetches order statistics and the first history page, then publishes the list, total, group title
 * and debt info. onLoadMore fetches the next page into the same buffer. Each result rebuilds the
 * whole list from every loaded order, sorted by date, with a header inserted wherever the
 * formatted date changes. reload resets the shared paging state, and a router result subscription
 * calls reload when a split is reported repaid.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.list

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import formatting.formatPrice
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listitems.DateComparator
import listitems.DateHeader
import listitems.EmptyState
import listitems.ErrorState
import listitems.HistoryItem
import listitems.LoadingState
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import providers.ContextProvider
import recycler.ListItem
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.models.data.History
import ru.elranor.android.sdk.navigator.models.data.OrderStatistic
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.utils.DateFormatter
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import statistics.StatisticsComparator
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.math.abs

/**
 * filter and completedOnly go unchanged to every repository call, so history and statistics answer
 * the same query.
 */
internal class OrderHistoryListViewModel(
    private val router: OrderHistoryRouter,
    private val filter: String?,
    private val completedOnly: Boolean,
    private val repository: OrderHistoryRepository,
    private val contextProvider: ContextProvider,
) : BaseViewModel() {

    private val dateFormatter = DateFormatter
    /**
     * Scratch calendar that updateGroupTitle reuses to read a date's year.
     */
    private val dateCalendar: Calendar = Calendar.getInstance()
    /**
     * Set once at construction, so group titles compare against that year. The list headers
     * instead take a fresh current time on each load.
     */
    private val nowCalendar: Calendar = Calendar.getInstance().apply { time = Date() }

    /**
     * -1 means no page is loaded yet. loadHistoryInternal stores each fetched page here, so
     * onLoadMore asks for pageIndex + 1, which is 1 right after reload loads page 0.
     */
    private var pageIndex = -1
    var hasMore = false
        private set
    /**
     * Holds every order from every fetched page in arrival order. The shown list is rebuilt from
     * this whole buffer each time, and only reload clears it.
     */
    private val loadedItems = mutableListOf<History>()
    private var statistics: List<OrderStatistic> = emptyList()
    private var loadJob: Job? = null
    private var currencySymbol: String? = null
    private var repaidSubscription: ResultListenerHandler? = null

    val items = MutableLiveData<List<ListItem>>()

    val total: MutableLiveData<OrderStatistic> = MutableLiveData()
    val groupTitle: MutableLiveData<OrderStatistic> = MutableLiveData()
    val debtInfo: MutableLiveData<Split.DebtInfo> = MutableLiveData()

    init {
        subscribeToRepaidResult()
        reload()
    }

    /**
     * Updates hasMore, pageIndex and debtInfo from the response and returns the complete list to
     * display, not just the new page.
     */
    private suspend fun loadHistoryInternal(page: Int): List<ListItem> {
        val response = repository.getHistory(page, completedOnly, filter)
        hasMore = response.next
        pageIndex = page

        // Overwritten on every page, so the latest response's split wins, even when it is null.
        debtInfo.value = response.split

        val history = response.items
        return if (history.isNullOrEmpty()) {
            // Only an empty first page shows the empty state. An empty later page keeps the items
            // already shown.
            if (page == 0)
                listOf<ListItem>(EmptyState())
            else
                items.value.orEmpty()
        } else {
            // Orders that toListItem rejects stay in the buffer and are dropped again on each
            // rebuild.
            loadedItems += history
            loadedItems.mapNotNull {
                it.toListItem()
            }.sortedWith(DateComparator())
                .let { items ->
                    var lastTitle: String? = null
                    val now = GregorianCalendar().apply {
                        time = Date()
                    }
                    val calendar = GregorianCalendar()
                    buildList {
                        items.forEach { item ->
                            calendar.time = item.date
                            // True whenever the years differ in either direction. An item from
                            // last year gets a header with the year, while one from this year gets
                            // a header without it.
                            val differentYear =
                                abs(now[Calendar.YEAR] - calendar[Calendar.YEAR]) > 0
                            val title = if (differentYear) {
                                dateFormatter.formatWithYear(item.date)
                            } else {
                                dateFormatter.formatWithoutYear(item.date)
                            }
                            // A date header goes before each item that starts a new date group
                            title.takeIf { it != lastTitle }?.also {
                                add(DateHeader(it))
                                lastTitle = it
                            }
                            add(item)
                        }
                    }
                }
        }
    }

    /**
     * Stops any running load-more and drops the router subscription, so no reload fires after the
     * view model is gone.
     */
    override fun onCleared() {
        loadJob?.cancel()
        repaidSubscription?.dispose()
        super.onCleared()
    }

    /**
     * Clears the buffer and paging state and shows a loading item before requesting, so old and
     * new results never mix.
     */
    fun reload() {
        loadJob?.cancel()
        loadedItems.clear()
        items.value = listOf(LoadingState())
        pageIndex = -1
        hasMore = false

        viewModelScope.launch {
            runCatching {
                // Has its own runCatching, so a statistics failure yields null and only skips the
                // summary. A history failure still reaches onFailure.
                val statisticResult =
                    runCatching { repository.getOrdersStatistic(completedOnly, filter) }.getOrNull()
                statisticResult to loadHistoryInternal(0)
            }
                .onSuccess { (statisticResult, list) ->
                    items.value = list
                    statisticResult?.let { statistic ->
                        currencySymbol = statistic.currencySymbol
                        statistics = statistic.items.sortedWith(StatisticsComparator())
                        // Only the first sorted statistic is checked. If its date is null, no
                        // group title is posted.
                        statistics.firstOrNull()?.let { first ->
                            first.date?.also { date ->
                                updateGroupTitle(first, date)
                            }
                        }
                        total.value = statistic.total.copy(
                            label = contextProvider.getString(R.string.tanker_history_full_time)
                        )
                    }
                }
                .onFailure { throwable ->
                    if (throwable !is CancellationException) {
                        // runCatching also catches coroutine cancellation, so this check keeps a
                        // cancelled load from replacing the list with an error state.
                        items.value = listOf(ErrorState())
                    }
                }
        }
    }

    fun onLoadMore() {
        // Cancels a load-more that is still in flight before starting the next page.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching { loadHistoryInternal(pageIndex + 1) }
                .onSuccess { list -> items.value = list }
                .onFailure {
                    val throwable = it
                    if (throwable !is CancellationException) {

                    }
                }
        }
    }

    private fun updateGroupTitle(statistic: OrderStatistic, date: Date) {
        dateCalendar.time = date
        // A date in the same year as nowCalendar gets the shorter format without the year.
        val sameYear = dateCalendar[Calendar.YEAR] == nowCalendar[Calendar.YEAR]
        val time = if (sameYear) {
            dateFormatter.formatWithoutYear(date)
        } else {
            dateFormatter.formatWithYear(date)
        }
        // The "<date>" placeholder in the resource text is replaced with the formatted date.
        val title = contextProvider.getString(R.string.tanker_history_group_title)
            .replace("<date>", time)
        groupTitle.value = statistic.copy(
            label = title
        )
    }

    private fun subscribeToRepaidResult() {
        // Disposes any earlier subscription first, so repeated calls never leave two listeners
        // that each trigger reload.
        repaidSubscription?.dispose()
        repaidSubscription = router.subscribeResult("SPLIT_IS_REPAID_RESULT") {
            reload()
        }
    }

    /**
     * Builds a new OrderHistoryRepository for each view model and returns it through an unchecked
     * cast, whatever modelClass is passed.
     */
    class ViewModelFactory(
        private val router: OrderHistoryRouter,
        private val filter: String?,
        private val completedOnly: Boolean,
        private val contextProvider: ContextProvider,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return OrderHistoryListViewModel(
                router = router,
                filter = filter,
                completedOnly = completedOnly,
                repository = OrderHistoryRepository(),
                contextProvider = contextProvider
            ) as T
        }
    }

    companion object {

        val emptyStatistic = OrderStatistic("", null, 0, 0.0, 0.0, 0.0, null, null)

        /**
         * Throws IllegalStateException through error, which the runCatching in toListItem turns
         * into a null result.
         */
        fun requirementFailed(): Nothing = error("one of the requirement parameters is null")

        // Orders lacking any required field are skipped
        fun History.toListItem(): HistoryItem? = runCatching {
            HistoryItem(
                id ?: requirementFailed(),
                dateEnd ?: requirementFailed(),
                fuel?.marka ?: requirementFailed(),
                formatPrice(sumPaidCompleted, true, currencySymbol),
                brandName,
                iconUrl,
                completed,
                this,
                orderKind,
            )
        }.getOrNull()
    }
}
