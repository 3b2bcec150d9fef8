/*
 * Loads the dashboard's regular transaction list and pending payments into a shared
 * DashboardStore, merging each fetched page into what is already stored. The interactor also
 * implements DashboardStore by forwarding getState and setState to the injected store, so the
 * setRegularTransactionsState and setTransactionsState extension calls made on it write to that
 * same store. reloadTransactions fetches the first page and the pending transactions together,
 * while loadNextTransactions pages forward from the stored cursor. Both paths end in
 * handleTransactionsResult, which on success stores the merged page and sets the state to IDLE.
 */
package com.yandex.bank.sdk.screens.dashboard.domain.interactors

import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.sdk.screens.dashboard.domain.entities.TransactionEntityType
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dashboardstore.DashboardState
import dashboardstore.DashboardStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import regulartransactions.RegularTransactionsContract
import regulartransactions.TransactionsComparator
import storeextensions.setRegularTransactionsState
import storeextensions.setTransactionsState
import transactionsdata.TransactionsPage
import transactionsdomain.PendingTransactionsInteractor
import transactionsdomain.TransactionsInteractor

internal class DashboardRegularTransactionsInteractor @AssistedInject constructor(
    @Assisted private val store: DashboardStore,
    private val transactionsInteractor: TransactionsInteractor,
    private val pendingTransactionsInteractor: PendingTransactionsInteractor
) : RegularTransactionsContract, DashboardStore {

    /**
     * Holds the page load started by loadNextTransactions; a later call cancels it before
     * launching a new one.
     */
    private var loadJob: Job? = null

    override suspend fun reloadTransactions(clearOld: Boolean): Result<Unit> =
        coroutineScope {
            setRegularTransactionsState(TransactionEntityType.Regular)
            setTransactionsState(TransactionsState.IDLE)
            // Both requests are started before either is awaited, so they run concurrently; a
            // failed pending request is only logged and does not fail the reload.
            val transactionsResultDeferred = async {
                transactionsInteractor.getTransactions(cursor = null)
            }
            val pendingPaymentsResult = async {
                pendingTransactionsInteractor.getPendingTransactions(500)
            }
            pendingPaymentsResult.await()
                .onSuccess {
                    store.setState(
                        getState().copy(
                            regularTransactionsState = getState().regularTransactionsState.copy(
                                pendingTransactions = it
                            )
                        )
                    )
                }
                .onFailure { Logger.reportError(it, null) }

            val transactionsResult = transactionsResultDeferred.await()
            // The map drops the page, so callers get only success or the original failure.
            handleTransactionsResult(transactionsResult, clearOld)
                .map { }
        }

    override suspend fun loadNextTransactions() {
        coroutineScope {
            val cursor = getState().regularTransactionsState.transactionsState.cursor
            val currentState = getState().regularTransactionsState.state
            // Nothing is requested when there is no cursor and the state is IDLE, or while a load
            // is already marked LOADING.
            if (cursor == null && currentState == TransactionsState.IDLE) {
                return@coroutineScope
            }
            if (currentState == TransactionsState.LOADING) return@coroutineScope
            setTransactionsState(TransactionsState.LOADING)
            loadJob?.cancel()
            // The job is a child of this coroutineScope, so the call still suspends until the page
            // is handled.
            loadJob = launch {
                val transactionsPageResult = transactionsInteractor.getTransactions(cursor = cursor)
                handleTransactionsResult(transactionsPageResult, false)
                // handleTransactionsResult only logs a failure, so the ERROR state is set here; a
                // failed load therefore leaves the state ERROR rather than LOADING.
                if (transactionsPageResult.isFailure) {
                    setTransactionsState(TransactionsState.ERROR)
                }
            }
        }
    }

    private fun handleTransactionsResult(
        transactionsResult: Result<TransactionsPage>,
        clearOld: Boolean
    ): Result<TransactionsPage> {
        transactionsResult
            .onSuccess { transactionsPage ->
                val newTransactions = if (clearOld) {
                    transactionsPage.transactions
                } else {
                    val oldTransactions = getState().regularTransactionsState.transactionsState.transactions
                    if (oldTransactions != null) {
                        // New page wins; old transactions with the same id are dropped
                        val newIds = transactionsPage.transactions.map { it.id }.toSet()
                        // Example: a page with ids [5, 4, 3] and stored ids [3, 2, 1] gives [5, 4,
                        // 3, 2, 1], where the page's entry 3 replaces the stored one.
                        val merged = transactionsPage.transactions + oldTransactions.filter { it.id !in newIds }
                        val sorted = merged.sortedWith(TransactionsComparator())
                        // A reordering is reported through an assertion, but the sorted list is
                        // still stored.
                        if (sorted != merged) {
                            Logger.assertionFailure("Transactions are not sorted.")
                        }
                        sorted
                    } else {
                        transactionsPage.transactions
                    }
                }
                store.setState(
                    getState().copy(
                        regularTransactionsState = getState().regularTransactionsState.copy(
                            transactionsState = TransactionsPage(
                                transactionsPage.cursor,
                                newTransactions
                            ),
                            state = TransactionsState.IDLE
                        )
                    )
                )
            }
            .onFailure { Logger.reportError(it, null) }
        return transactionsResult
    }

    /**
     * Both overrides forward to the assisted store, so state read and written through this class
     * is that store's state.
     */
    override fun setState(state: DashboardState) {
        store.setState(state)
    }

    override fun getState(): DashboardState {
        return store.getState()
    }

    /**
     * Dagger supplies the two interactors; only the store is passed in when the instance is
     * created.
     */
    @AssistedFactory
    interface Factory {
        fun create(store: DashboardStore): DashboardRegularTransactionsInteractor
    }
}
