/*
 * Loads a refueller's balances and paged transaction list from RefuellerManager's API and
 * publishes them as one list of rows through items. loadTransactions runs one coroutine at a time,
 * cancelling the previous one. It keeps page, hasMore and loading for the fragment's scroll paging
 * check. Transactions accumulate across pages in memory, and each successful load rebuilds the
 * whole list from the stored balances plus all transactions so far; reload resets this state
 * before fetching page 0 again.
 */
package ru.yandex.mobile.gasstations.view.refueller.balance

import recycler.ListItem
import format.formatWithCurrency as toMoneyCurrency
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import models.BalanceItem
import items.DividerItem
import models.ErrorItem
import listitems.LoadingState
import models.TransactionItem
import navigation.Router
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.network.RefuellerManager
import ru.elranor.android.sdk.navigator.models.data.Currency
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

class RefuellerBalanceViewModel(
    val router: Router,
    private val refuellerManager: RefuellerManager,
    val contextProvider: ContextProvider,
) : BaseViewModel() {

    /**
     * Replaced on each call, so only the latest load is left running.
     */
    private var loadJob: Job? = null
    private var balanceAgent: Double = 0.0
    private var balance: Double = 0.0
    private var balanceSpendable: Double = 0.0
    /**
     * -1 means no page has loaded yet. It is set only after a page succeeds, so a failed page is
     * retried with the same number.
     */
    var page = -1
    var hasMore = false
    var loading = false
    /**
     * Grows with each page and is emptied only by reload, so the list is rebuilt from every page
     * loaded so far.
     */
    private val transactions = arrayListOf<Refueller.Transaction>()

    val items = MutableLiveData<List<ListItem>>()

    init {
        // The first load also fetches the balance, so data starts loading as soon as the view
        // model is created.
        loadTransactions(0, true)
    }

    fun loadTransactions(page: Int = 0, updateBalance: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                loading = true

                // Placeholders appear only on page 0, so later pages append without blanking the
                // visible list.
                if (page == 0) {
                    items.value = listOf(LoadingState(), LoadingState(), LoadingState())
                }

                // Balances are refetched only when asked, as in init and reload; paging reuses the
                // stored values, and null fields count as 0.0.
                if (updateBalance) {
                    val refeuller = refuellerManager.api.getRefueller()
                    balance = refeuller.balance ?: 0.0
                    balanceAgent = refeuller.balanceAgent ?: 0.0
                    balanceSpendable = refeuller.balanceSpendable ?: 0.0
                }

                refuellerManager
                    .api
                    .getRefuellerTransactions(page)
            }.onSuccess { response ->
                this@RefuellerBalanceViewModel.page = page
                hasMore = response.next
                // A null or empty page adds nothing but still updates hasMore and rebuilds the
                // list.
                response.items?.takeIf { it.isNotEmpty() }?.let {
                    transactions.addAll(it)
                }

                // Balance header, three rows and a divider, then one row per stored transaction;
                // the cashout row carries its string id as data so the fragment's click handler
                // can recognise it.
                items.value = listOf<ListItem>(
                    BalanceItem(balance)
                )
                    .plus(
                        listOf(
                            ListItemViewHolderModel(
                                title = contextProvider.getString(R.string.tanker_tips_empty),
                                additionalText = balanceAgent.toMoneyCurrency(Currency.RusRuble.symbol)
                            ),
                            ListItemViewHolderModel(
                                title = contextProvider.getString(R.string.tanker_balance_agent),
                                additionalText = balanceSpendable.toMoneyCurrency(Currency.RusRuble.symbol)
                            ),
                            ListItemViewHolderModel(
                                title = contextProvider.getString(R.string.tanker_refueller_cashout),
                                data = R.string.tanker_refueller_cashout
                            ),
                            DividerItem()
                        )
                    )
                    .plus(
                        transactions.map {
                            TransactionItem(it)
                        }
                    )
            }.onFailure { e ->
                if (e !is CancellationException && page == 0) {
                    items.value = listOf(ErrorItem())
                }
            }

            // Reached after success, failure or cancellation, since runCatching catches all of
            // them.
            loading = false
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        super.onCleared()
    }

    fun reload() {
        loadJob?.cancel()
        // Reset before reloading, so old pages are not appended twice, and the fragment's page >
        // -1 check blocks paging until the new first page succeeds.
        page = -1
        hasMore = false
        loading = false
        transactions.clear()
        loadTransactions(0, true)
    }

    class Factory(
        private val router: Router,
        private val contextProvider: ContextProvider,
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model, taking the network manager from
         * RefuellerManager.manager; the unchecked cast holds only when RefuellerBalanceViewModel
         * is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RefuellerBalanceViewModel(
                router = router,
                refuellerManager = RefuellerManager.manager,
                contextProvider = contextProvider,
            ) as T
        }
    }
}
