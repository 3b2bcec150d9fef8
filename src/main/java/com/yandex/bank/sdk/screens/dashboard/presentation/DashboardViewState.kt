/*
 * Maps the dashboard's state to one of three view states, checking the error first. Any error
 * shows the error view. With no error, a missing balance shows loading; otherwise the content
 * shows. Content is the formatted balance over each transaction as a div item, followed by at most
 * one extra row for the paging state.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.widgets.common.ErrorView
import dashboardstate.DashboardState
import divdata.BankDivData
import divitem.DivItem
import divitem.DivPrizesContext
import com.yandex.bank.core.mvp.StateMapper
import items.PagingErrorItem
import listitem.Banner
import ru.yandex.mobile.gasstations.R
import transactionitems.TransactionLoaderItem

/** What the dashboard shows. */
internal sealed interface DashboardViewState {
    /**
     * Shown while the balance is null and no error is set.
     */
    object Loading : DashboardViewState

    data class Error(val error: ErrorView.State) : DashboardViewState

    data class Content(val balance: String, val items: List<Banner>) : DashboardViewState
}

/** The balance's error hides the dashboard; the transactions end with a loader while a page loads and a retry when it failed. */
internal class DashboardViewStateMapper : StateMapper<DashboardState, DashboardViewState> {
    override fun mapToViewState(state: DashboardState): DashboardViewState {
        val error = state.error
        val balance = state.balance
        return when {
            // The support text is added only when the error is a FailDataException with a non-null
            // deeplink; otherwise the second argument is null.
            error != null -> DashboardViewState.Error(
                ErrorView.State(error, (error as? FailDataException)?.deeplink()?.let { Text.Resource(R.string.bank_sdk_error_support) })
            )
            // Transactions do not hold back the content: with a balance and no error, the list
            // shows even when empty. Each transaction's value is cast to BankDivData, so it must
            // be one.
            balance == null -> DashboardViewState.Loading
            else -> DashboardViewState.Content(
                balance.balance.formattedAmount,
                state.transactions.data.items.map { DivItem(DivPrizesContext.TRANSACTION, it.value as BankDivData) } +
                    listOfNotNull(
                        when (state.transactions.loadState) {
                            // LOADING ends the list with the loader row, ERROR with the retry row,
                            // and IDLE with nothing. For example, 5 transactions while LOADING
                            // give 6 rows.
                            TransactionsState.LOADING -> TransactionLoaderItem
                            TransactionsState.ERROR -> PagingErrorItem
                            TransactionsState.IDLE -> null
                        }
                    )
            )
        }
    }
}
