/*
 * Drives the transaction list screen for one agreement. On construction it loads the screen info:
 * title, subtitle and the first page. fetchTransactions then loads further pages or refreshes,
 * merging each result into the held TransactionsData. Both loaders run in viewModelScope and
 * update state around the interactor call. Both emit RefreshStatusChange to show the refresh
 * indicator and end with refreshing = false. The error buttons either reload through these loaders
 * or open the deeplink carried by a FailDataException.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.feature.transactions.impl.domain.interactors.TransactionsInteractor
import kotlinx.coroutines.launch
import logging.Logger
import deeplinks.DeeplinkResolver
import navigation.ScreenOpener
import com.yandex.bank.core.mvp.SideEffect
import transactionsdata.TransactionsData
import transactionsdata.TransactionsDataMerger
import transactionsstate.TransactionsScreenState
import transactionsstate.TransactionsViewState
import transactionsstate.TransactionsViewStateMapper

internal class TransactionsViewModel(
    private val params: TransactionsParams,
    private val interactor: TransactionsInteractor,
    private val screenOpener: ScreenOpener,
    val deeplinkResolver: DeeplinkResolver,
    stateMapper: TransactionsViewStateMapper
) : BaseViewModel<TransactionsViewState, TransactionsScreenState>(
    initialStateProvider = { TransactionsScreenState() },
    viewStateMapper = stateMapper,
) {

    init {
        // The first load passes refreshing = false, so transactions start as null and the screen
        // starts empty.
        requestInfo(refreshing = false)
    }

    fun fetchTransactions(loadType: TransactionsLoadType) {
        // Nothing is loaded until requestInfo has stored transactions, since paging needs their
        // cursor.
        val oldTransactions = getState().transactions ?: return
        viewModelScope.launch {
            setState(
                getState().copy(
                    state = TransactionsState.LOADING,
                    error = null,
                    refresh = false
                )
            )
            emitSideEffect(
                RefreshStatusChange(
                    refreshing = loadType == TransactionsLoadType.REFRESH
                )
            )
            // Only NEXT_PAGE sends the stored cursor; any other load type sends null and so asks
            // from the start.
            val interactorResult = interactor.getTransactions(
                params.agreementId,
                cursor = if (loadType == TransactionsLoadType.NEXT_PAGE)
                    oldTransactions.cursor
                else
                    null
            )
            // The merge uses oldTransactions as read before launch, so a transactions value set by
            // another load in the meantime is overwritten.
            if (interactorResult.isSuccess) {
                setState(
                    getState().copy(
                        transactions = TransactionsDataMerger.merge(
                            loadType = loadType,
                            oldData = oldTransactions,
                            newData = interactorResult.getOrThrow(),
                        ),
                        state = TransactionsState.IDLE
                    )
                )
            }
            interactorResult.exceptionOrNull()?.let { exception ->
                Logger.e(
                    message = "Failed to load more transactions for account with agreement_id",
                    throwable = exception,
                    "agreement_id=${params.agreementId}"
                )
                // A failed refresh stores the exception with refresh = true; a failed page load
                // leaves error null and only sets state to ERROR.
                val isRefresh = loadType == TransactionsLoadType.REFRESH
                setState(
                    getState().copy(
                        state = TransactionsState.ERROR,
                        error = if (isRefresh) exception else null,
                        refresh = isRefresh
                    )
                )
            }
            // Runs after both the success and the failure branch, so the indicator is hidden
            // either way.
            emitSideEffect(
                RefreshStatusChange(
                    refreshing = false
                )
            )
        }
    }

    fun requestInfo(refreshing: Boolean) {
        // A refresh keeps the shown transactions while loading; otherwise they become null, which
        // also blocks fetchTransactions until new info arrives.
        setState(
            getState().copy(
                transactions = if (refreshing) getState().transactions else null,
                error = null,
                refresh = false
            )
        )
        // Emitted before the coroutine starts, so the indicator appears at once.
        emitSideEffect(
            RefreshStatusChange(
                refreshing = refreshing
            )
        )
        viewModelScope.launch {
            val interactorResult = interactor.getTransactionsInfo(accountId = params.agreementId)
            if (interactorResult.isSuccess) {
                val transactionsInfo = interactorResult.getOrThrow()
                setState(
                    getState().copy(
                        title = transactionsInfo.title,
                        subtitle = transactionsInfo.subtitle,
                        transactions = if (refreshing) {
                            // On refresh the new first page is merged as REFRESH into the held
                            // data, or into an empty TransactionsData with a null cursor if none
                            // is held.
                            TransactionsDataMerger.merge(
                                loadType = TransactionsLoadType.REFRESH,
                                oldData = getState().transactions ?: TransactionsData(
                                    cursor = null,
                                    items = emptyList()
                                ),
                                newData = transactionsInfo.transactions
                            )
                        } else {
                            transactionsInfo.transactions
                        }
                    )
                )
            }
            interactorResult.exceptionOrNull()?.let { exception ->
                Logger.e(
                    message = "Failed to fetch transactions info",
                    throwable = exception
                )
                // Unlike fetchTransactions, this leaves state unchanged and records only the
                // error, with refresh matching the request.
                setState(
                    getState().copy(
                        error = exception,
                        refresh = refreshing
                    )
                )
            }
            emitSideEffect(
                RefreshStatusChange(
                    refreshing = false
                )
            )
        }
    }

    /** The retry row at the end of the list loads the page that failed. */
    fun onTransactionsErrorClick() = fetchTransactions(TransactionsLoadType.NEXT_PAGE)

    // A full reload that clears the list instead of refreshing it.
    fun onErrorPrimaryButtonClick() = requestInfo(refreshing = false)

    /** The support link the server gave with the error. */
    fun onErrorSecondaryButtonClick() {
        (getState().error as? FailDataException)?.deeplink()?.let(screenOpener::open)
    }

    // Tells the view whether to show its refresh indicator.
    data class RefreshStatusChange(
        val refreshing: Boolean
    ) : SideEffect

    // Creates one view model per TransactionsParams, whose agreementId is used for every
    // interactor call.
    interface Factory {
        fun create(params: TransactionsParams): TransactionsViewModel
    }
}
