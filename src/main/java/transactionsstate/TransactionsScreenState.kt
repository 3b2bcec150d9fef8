package transactionsstate

import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.fromStringOrNull
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import divdata.BankDivData
import divitem.DivItem
import divitem.DivPrizesContext
import com.yandex.bank.core.mvp.StateMapper
import listitem.Banner
import ru.yandex.mobile.gasstations.R
import transactionitems.TransactionErrorItem
import transactionitems.TransactionLoaderItem
import transactionsdata.TransactionsData

/**
 * The transactions screen: the summary's [title] and [subtitle], the pages loaded so far, how the last page load
 * went, and the error of the last load of the summary (or of a refresh, when [refresh]).
 */
data class TransactionsScreenState(
    val title: String? = null,
    val subtitle: String? = null,
    val transactions: TransactionsData? = null,
    val state: TransactionsState = TransactionsState.IDLE,
    val error: Throwable? = null,
    val refresh: Boolean = false
)

/** What the transactions screen shows. */
sealed interface TransactionsViewState {
    object Loading : TransactionsViewState

    data class Error(val error: ErrorView.State) : TransactionsViewState

    data class Content(val toolbar: ToolbarView.State, val items: List<Banner>) : TransactionsViewState
}

/**
 * The summary's error hides the list, unless a refresh failed over a list that stays shown; the list ends with a
 * loader while the next page loads and with a retry when it failed.
 */
class TransactionsViewStateMapper : StateMapper<TransactionsScreenState, TransactionsViewState> {
    override fun mapToViewState(state: TransactionsScreenState): TransactionsViewState {
        val transactions = state.transactions
        val error = state.error
        return when {
            error != null && (transactions == null || !state.refresh) -> TransactionsViewState.Error(
                ErrorView.State(error, (error as? FailDataException)?.deeplink()?.let { Text.Resource(R.string.bank_sdk_error_support) })
            )
            transactions == null -> TransactionsViewState.Loading
            else -> TransactionsViewState.Content(
                ToolbarView.State(fromStringOrNull(state.title), fromStringOrNull(state.subtitle)),
                transactions.items.map { DivItem(DivPrizesContext.TRANSACTION, it.value as BankDivData) } +
                    listOfNotNull(
                        when (state.state) {
                            TransactionsState.LOADING -> TransactionLoaderItem
                            TransactionsState.ERROR -> TransactionErrorItem
                            TransactionsState.IDLE -> null
                        }
                    )
            )
        }
    }
}
