/*
 * Drives a transactions feed screen by keeping one FeedScreenState that holds the active filter,
 * the filter list and the paged transaction list, and by emitting one-off loading and error
 * actions as side effects. On creation it starts loading the filters and the first page side by
 * side, and a deeplink listener can restart the first page for a different filter. Every page load
 * goes through loadTransactions, which first writes a loading state, then asks the interactor with
 * a cursor and merges the answer into the data it started from. A refresh cancels the stored jobs,
 * resets errorShown and waits for both loads so that the loading action surrounds them.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.feed

import androidx.lifecycle.viewModelScope
import logging.Logger
import android.net.Uri
import feedstate.FeedErrorAction
import feedstate.FeedLoadingAction
import feedstate.FeedScreenState
import feedstate.FeedViewState
import feedstate.FeedViewStateMapper
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.feature.transactions.impl.domain.interactors.TransactionsFeedInteractor
import errortext.ErrorTextHelper
import resource.Resource
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.awaitAll
import divstate.DivStateStorage
import deeplink.LocalDeeplinkResolver
import deeplink.ScreenOpener
import ru.yandex.mobile.gasstations.R
import transactiondata.TransactionsData
import transactiondata.TransactionsFeedFilter
import transactiondata.TransactionsMerger

internal class TransactionsFeedViewModel(
    params: TransactionsFeedScreenParams?,
    private val feedInteractor: TransactionsFeedInteractor,
    private val deeplinkResolver: LocalDeeplinkResolver,
    private val screenOpener: ScreenOpener,
    private val errorTextHelper: ErrorTextHelper,
    mapper: FeedViewStateMapper,
    divStateStorage: DivStateStorage
) : BaseViewModel<FeedViewState, FeedScreenState>(
    {
        /**
         * The starting state has a filter only when params are given, and shows the full shimmer
         * until the first page arrives.
         */
        FeedScreenState(
            filter = params?.let {
                TransactionsFeedFilter(
                    it.product,
                    it.source
                )
            },
            filters = Resource.Loading(),
            transactions = null,
            transactionsState = TransactionsState.IDLE,
            isRefreshing = false,
            shimmerType = TransactionsListShimmerType.FULL,
            error = null
        )
    },
    mapper
) {

    // Only the jobs started in init and by the deeplink listener are kept here, so only those can
    // be cancelled by onRefresh or by a newer deeplink.
    private var filtersJob: Job? = null
    private var transactionsJob: Job? = null

    // Keeps a refresh from showing its load error more than once
    private var errorShown = false
    private val divState = divStateStorage.getOrCreate()

    init {
        filtersJob = viewModelScope.launch { loadFilters(isRefreshing = false) }
        transactionsJob = viewModelScope.launch { reloadTransactions(TransactionsLoadType.INITIAL) }
        // The first page is reloaded only when no list exists yet or the filter differs, so a
        // repeated deeplink for the current filter changes nothing; the earlier job is cancelled
        // so its late response cannot overwrite the new filter's list.
        deeplinkResolver.addListener { transactionsFilter ->
            if (state.transactions == null || state.filter != transactionsFilter) {
                transactionsJob?.cancel()
                transactionsJob = viewModelScope.launch {
                    loadTransactions(
                        loadType = TransactionsLoadType.INITIAL,
                        filter = transactionsFilter
                    )
                }
            }
        }
    }

    internal interface TransactionsFeedViewModelFactory {
        fun createViewModel(params: TransactionsFeedScreenParams): TransactionsFeedViewModel
    }

    private suspend fun reloadTransactions(loadType: TransactionsLoadType) {
        loadTransactions(loadType, state.filter)
    }

    private suspend fun loadFilters(isRefreshing: Boolean) {
        feedInteractor.getTransactionsFeedFilter(state.filter)
            .onSuccess { filters ->
                updateState { it.copy(filters = Resource.Success(filters, false)) }
            }
            .onFailure { error ->
                Logger.error("Error loading transactions feed filters", error, state.filter)
                // A refresh reports only its first failure as a side-effect message and leaves the
                // previous filters Resource in place, while other failures put the error into
                // state for the screen to show.
                if (isRefreshing && !errorShown) {
                    errorShown = true
                    showLoadError(error)
                } else {
                    updateState { it.copy(filters = Resource.Error(error)) }
                }
            }
    }

    private suspend fun loadTransactions(
        loadType: TransactionsLoadType,
        filter: TransactionsFeedFilter?
    ) {
        // INITIAL starts from empty data with a null cursor, REFRESH keeps the current items but
        // sends a null cursor, and NEXT_PAGE keeps the items and sends data.cursor.
        val transactions =
            if (loadType == TransactionsLoadType.INITIAL) null else state.transactions
        val data = transactions ?: TransactionsData(emptyList(), cursor = null)
        val cursor = if (loadType == TransactionsLoadType.NEXT_PAGE) data.cursor else null
        val isRefreshing = loadType == TransactionsLoadType.REFRESH
        // The status from before LOADING is saved so that a failed refresh can restore it; this
        // local hides the state property for the rest of the method.
        val state = state.transactionsState
        updateState {
            it.copy(
                filter = filter,
                transactions = data,
                transactionsState = TransactionsState.LOADING,
                isRefreshing = isRefreshing,
                shimmerType = when (loadType) {
                    TransactionsLoadType.INITIAL -> TransactionsListShimmerType.FULL
                    TransactionsLoadType.REFRESH -> TransactionsListShimmerType.FULL
                    TransactionsLoadType.NEXT_PAGE -> TransactionsListShimmerType.SHORT
                },
                error = null
            )
        }
        // The filter is passed in rather than read from state, so a deeplink load requests its own
        // filter.
        feedInteractor.getTransactionsFeedList(filter = filter, cursor = cursor, type = loadType)
            .onSuccess { feeds ->
                updateState {
                    // The response is merged into the snapshot taken before the request, and
                    // loadType decides how the two are combined.
                    it.copy(
                        transactions = TransactionsMerger.merge(loadType, data, feeds),
                        transactionsState = TransactionsState.IDLE,
                        isRefreshing = false
                    )
                }
            }
            .onFailure { error ->
                Logger.error("Error loading transactions feed list", error, filter)
                // After a failed refresh the old status returns, and the error is kept only if
                // that status was already ERROR, so a list that was working stays on screen
                // without an error row.
                if (isRefreshing) {
                    if (!errorShown) {
                        errorShown = true
                        showLoadError(error)
                    }
                    updateState {
                        it.copy(
                            transactionsState = state,
                            isRefreshing = false,
                            error = if (state == TransactionsState.ERROR) error else null
                        )
                    }
                } else {
                    // A failed initial or next-page load leaves the list in ERROR and keeps the
                    // error for the retry row.
                    updateState {
                        it.copy(
                            transactionsState = TransactionsState.ERROR,
                            isRefreshing = false,
                            error = error
                        )
                    }
                }
            }
    }

    fun onLastItemShown() {
        // A null cursor means there are no more pages or nothing has loaded yet, and the LOADING
        // check stops repeated calls from sending duplicate page requests.
        if (state.transactions?.cursor == null || state.transactionsState == TransactionsState.LOADING) return
        viewModelScope.launch { reloadTransactions(TransactionsLoadType.NEXT_PAGE) }
    }

    // Retrying a failed page reuses the stored cursor and skips the checks in onLastItemShown.
    fun onTransactionsErrorClick() {
        viewModelScope.launch { reloadTransactions(TransactionsLoadType.NEXT_PAGE) }
    }

    fun onRefresh() {
        filtersJob?.cancel()
        transactionsJob?.cancel()
        // Cleared here so that one refresh shows at most one error message across both parallel
        // loads.
        errorShown = false
        viewModelScope.launch {
            emitSideEffect(FeedLoadingAction(isLoading = true))
            // Waits for both loads, so the loading indicator turns off only after the filters and
            // the list have both finished.
            awaitAll(
                async { loadFilters(isRefreshing = true) },
                async { reloadTransactions(TransactionsLoadType.REFRESH) },
            )
            emitSideEffect(FeedLoadingAction(isLoading = false))
        }
    }

    fun onErrorPrimaryButtonClick() {
        // Puts the filters back into loading before both loads restart from scratch.
        updateState { it.copy(filters = it.filters.toLoading()) }
        viewModelScope.launch { loadFilters(isRefreshing = false) }
        viewModelScope.launch { reloadTransactions(TransactionsLoadType.INITIAL) }
    }

    // The message falls back to the default title when the helper has no text, and the description
    // is used only when it is a non-blank FailDataException description.
    private fun showLoadError(error: Throwable) {
        emitSideEffect(
            FeedErrorAction(
                text = errorTextHelper.getMessage(error) ?: defaultErrorText,
                description = (error as? FailDataException)?.description
                    ?.takeUnless { it.isBlank() }
                    ?.let { Text.fromString(it) } ?: Text.Empty,
            )
        )
    }

    // Returns the resolver's answer, and any filter it resolves reaches this model through the
    // listener registered in init.
    fun handleDeeplink(uri: Uri): Boolean {
        return deeplinkResolver.resolve(uri.toString())
    }

    companion object {
        @Deprecated("")
        private val defaultErrorText = Text.Resource(R.string.bank_sdk_common_error_layout_title)
    }

}
