/*
 * Loads dashboard transactions through the div transactions interactor and writes the results into
 * a shared dashboard state store. Every state read and write goes through the delegated store.
 * Reloads fetch the first page without a cursor and with a pending limit from remote config.
 * Next-page loads continue from the stored cursor with no pending items. Merging with the stored
 * list is left to the transactions merger.
 */
package com.yandex.bank.sdk.screens.dashboard.domain.interactors

import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.sdk.rconfig.RemoteConfig
import dashboardstate.DashboardStateStore
import divtransactions.GetDivTransactionsInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import stateutils.setTransactionsState
import transactionsdata.TransactionsDataMerger as TransactionsMerger

/**
 * The store is delegated, so state and setTransactionsState act on the same store that results are
 * written into.
 */
internal class DashboardDivTransactionsInteractor(
    private val delegate: DashboardStateStore,
    private val divTransactionsInteractor: GetDivTransactionsInteractor,
    private val remoteConfig: RemoteConfig,
) : DashboardStateStore by delegate {

    /**
     * Holds the most recent next-page load so a new load can cancel it first.
     */
    private var loadJob: Job? = null

    suspend fun loadNextTransactions() = coroutineScope {
        val cursor = state.transactions.data.cursor
        val loadState = state.transactions.loadState
        // Nothing more to load when there is no cursor and the last load ended idle
        if (cursor != null || loadState != TransactionsState.IDLE) {
            // Together with the check above, a load starts only when not already loading and
            // either a cursor exists or the state is not IDLE; for example, an ERROR state with no
            // cursor still retries with a null cursor.
            if (loadState != TransactionsState.LOADING) {
                setTransactionsState(TransactionsState.LOADING)
                loadJob?.cancel()
                // The job is a child of coroutineScope, so this function suspends until the load
                // finishes or is cancelled.
                loadJob = launch {
                    val limit = remoteConfig
                        .divKitTransactionsLimitFeature
                        .nextTransactionsLimit
                    divTransactionsInteractor.getTransactions(
                        limit = limit,
                        cursor = cursor,
                        pendingLimit = 0,
                    )
                        .onSuccess { transactionsData ->
                            val currentData = state.transactions.data
                            delegate.updateState(
                                state.copy(transactions = state.transactions.withData(
                                        data = TransactionsMerger.merge(
                                            TransactionsLoadType.NEXT_PAGE,
                                            currentData,
                                            transactionsData,
                                        ),
                                        state = TransactionsState.IDLE
                                    )
                                )
                            )
                        }
                        .onFailure {
                            // On failure the data is kept and only the load state becomes ERROR,
                            // which lets the next call retry.
                            setTransactionsState(TransactionsState.ERROR)
                            Logger.error(
                                "Exception while loadNextTransactions() in DashboardDivTransactionsInteractor",
                                it
                            )
                        }
                }
            }
        }
    }

    /**
     * Fetches the first page, starting from no cursor, and merges it into the stored list.
     */
    suspend fun reloadTransactions() = coroutineScope {
        setTransactionsState(TransactionsState.IDLE)
        // An empty stored list means this is the first load, so the merge uses INITIAL; otherwise
        // it uses REFRESH.
        val type = if (state.transactions.data.isEmpty()) {
            TransactionsLoadType.INITIAL
        } else {
            TransactionsLoadType.REFRESH
        }
        val limit = remoteConfig.divKitTransactionsLimitFeature.firstTransactionsLimit
        val pendingLimit = remoteConfig.divKitTransactionsLimitFeature.pendingTransactionsLimit
        divTransactionsInteractor.getTransactions(
            limit = limit,
            cursor = null,
            pendingLimit = pendingLimit,
        ).onSuccess { transactionsData ->
            delegate.updateState(
                state.copy(transactions = state.transactions.withData(
                    data = TransactionsMerger.merge(type, state.transactions.data, transactionsData),
                    state = TransactionsState.IDLE
                ))
            )
        }.onFailure {
            // A failed reload only logs the error, so the load state stays IDLE and the data is
            // unchanged.
            Logger.error("Error to reload Div transactions", it)
        }
    }

    /**
     * Builds an interactor bound to the given store, which it then reads and updates.
     */
    interface Factory {
        fun create(
            delegate: DashboardStateStore
        ): DashboardDivTransactionsInteractor
    }
}
