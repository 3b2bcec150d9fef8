package com.yandex.bank.sdk.screens.dashboard.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import com.yandex.bank.sdk.screens.dashboard.domain.interactors.DashboardDivTransactionsInteractor
import dashboardstate.DashboardState
import dashboardstate.DashboardStateStore
import deeplinks.DeeplinkResolver
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The dashboard: the account's balance over its transactions (the server's divs), a page at a time through
 * [DashboardDivTransactionsInteractor], which reads and replaces this view model's state.
 */
internal class DashboardViewModel(
    private val balanceInteractor: GetBalanceInteractor,
    transactionsInteractorFactory: DashboardDivTransactionsInteractor.Factory,
    val deeplinkResolver: DeeplinkResolver,
) : BaseViewModel<DashboardViewState, DashboardState>({ DashboardState() }, DashboardViewStateMapper()) {

    private val transactionsInteractor = transactionsInteractorFactory.create(object : DashboardStateStore {
        override val state: DashboardState
            get() = getState()

        override fun updateState(state: DashboardState) = setState(state)
    })

    init {
        load()
    }

    /** Loads the balance and the first page of transactions; a balance that fails shows the error. */
    fun load() {
        setState(getState().copy(error = null))
        viewModelScope.launch {
            balanceInteractor.request(false)
                .onSuccess { balance -> setState(getState().copy(balance = balance)) }
                .onFailure {
                    Logger.error("Error loading the dashboard's balance", it)
                    setState(getState().copy(error = it))
                }
        }
        viewModelScope.launch { transactionsInteractor.reloadTransactions() }
    }

    /** The list reached its end, or its retry row was tapped: the next page. */
    fun onLoadNextTransactions() {
        viewModelScope.launch { transactionsInteractor.loadNextTransactions() }
    }

    interface Factory {
        fun create(): DashboardViewModel
    }
}
