/*
 * Loads the user's split debts into LiveData as list items with a session state, and runs split
 * pay-off. startPolling requests the pay-off, then polls the order status every 3 seconds on a
 * single-thread dispatcher, switching to viewModelScope's context for every LiveData write. On
 * completion it sends a result through the router and reloads the list. A pay-off error sets
 * errorMessage and clears the repaid flag of the item whose id equals the order id.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.split

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.elranor.android.sdk.navigator.data.network.exception.SplitPayOffError
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import recycler.ListItem
import listitems.SplitDebtItem as DebtItemListItem

internal class SplitDebtsViewModel(
    private val router: OrderHistoryRouter,
    private val repository: OrderHistoryRepository,
    private val contextProvider: ContextProvider,
) : BaseViewModel() {

    val debts = MutableLiveData<List<ListItem>>()
    val state = MutableLiveData<SessionState2>()
    val errorMessage = MutableLiveData<String?>()

    init {
        loadData()
    }

    fun loadData() {
        // Loading is set inside runCatching, so a failure there is reported like a failed fetch.
        // Cancellation, such as when viewModelScope is cleared, leaves state unchanged instead of
        // showing an error.
        viewModelScope.launch {
            runCatching {
                state.value = SessionState2.Loading
                repository.getSplits()
            }.onSuccess { splits ->
                debts.value = splits.items.orEmpty().map { DebtItemListItem(it) }
                state.value = SessionState2.ContentState(splits.split)
            }.onFailure { ex ->
                if (ex !is CancellationException) {
                    state.value = SessionState2.Error(ex)
                }
            }
        }
    }

    fun updateDebtItem(debtId: String, isRepaid: Boolean) {
        // Does nothing before the first successful load. For a list [other, debt a, debt b] with
        // debtId "b", mapNotNull drops the non-debt item and gives [debt a, debt b with isRepaid],
        // keeping position.
        debts.value?.let { oldList ->
            oldList.mapNotNull {
                when (it) {
                    is DebtItemListItem -> if (it.debt.id == debtId) {
                        DebtItemListItem(it.debt, isRepaid, it.position)
                    } else it
                    else -> null
                }
            }.takeIf { it.isNotEmpty() }?.also {
                debts.value = it
            }
        }
    }

    // Pays off the split and polls its status until it completes or fails.
    fun startPolling(orderId: String) {
        viewModelScope.launch(dispatcher) {
            try {
                repository.payOffSplit(orderId)
                while (isActive) {
                    // Any status other than Complete or Error waits 3000 ms and asks again until
                    // one of those arrives or the scope is cancelled.
                    when (repository.getSplitOrderStatus(orderId)) {
                        Split.SplitStatus.Complete -> {
                            // LiveData's value setter needs the main thread, so writes leave the
                            // polling dispatcher through viewModelScope's context.
                            withContext(viewModelScope.coroutineContext) {
                                router.sendResult("SPLIT_IS_REPAID_RESULT", Unit)
                                loadData()
                            }
                            break
                        }
                        Split.SplitStatus.Error -> {
                            withContext(viewModelScope.coroutineContext) {
                                state.value = SessionState2.Error(null)
                            }
                            break
                        }
                        else -> {
                            delay(3000)
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Catches failures from both payOffSplit and the status checks.
                withContext(viewModelScope.coroutineContext) {
                    when (ex) {
                        is SplitPayOffError -> {
                            errorMessage.value = ex.message ?: contextProvider.getString(R.string.tanker_alert_unknown_message_error)
                            updateDebtItem(orderId, false)
                        }
                        else -> state.value = SessionState2.Error(ex)
                    }
                }
            }
        }
    }

    fun showErrorMessage(message: String?) {
        errorMessage.value = message
    }

    class ViewModelFactory(
        private val router: OrderHistoryRouter,
        private val repository: OrderHistoryRepository,
        private val contextProvider: ContextProvider
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Unchecked cast: this ViewModel is returned whatever modelClass asks for.
            return SplitDebtsViewModel(router, repository, contextProvider) as T
        }
    }

    private companion object {
        /**
         * Held in the companion, so every instance shares this one thread.
         */
        val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
