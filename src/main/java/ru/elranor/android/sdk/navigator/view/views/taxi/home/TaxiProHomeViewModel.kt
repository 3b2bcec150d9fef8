/*
 * Loads the taxi home data and turns it into an ordered list of UI items published through a
 * StateFlow. The flow holds a loading item first, then the built list on success or an error item
 * on failure. Loading starts from init and reruns whenever a result arrives under
 * RESULT_SET_LIMIT.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.viewModelScope
import providers.ContextProvider
import errors.errorMessage
import homeitems.BalanceItem
import homeitems.DebtsItem
import homeitems.ErrorState
import homeitems.HelpItem
import homeitems.LoadingState
import homeitems.OrdersItem
import homeitems.SplitItem
import homeitems.WidgetsItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.viewmodel.BaseViewModel
import taxirouting.TaxiRouter

internal class TaxiProHomeViewModel(
    val router: TaxiRouter,
    private val repository: TaximeterHomeManager,
    val contextProvider: ContextProvider,
    val tankerSdk: TankerSdk,
) : BaseViewModel() {

    private var resultSubscription: ResultListenerHandler? = null

    val state = MutableStateFlow<List<Any>>(listOf(LoadingState()))

    init {
        subscribeToLimitResult()
        loadData()
    }

    @Suppress("RedundantSuspendModifier")
    private suspend fun enrichmentWithCardProBalanceIfNeeded(home: Taximeter.Home): Taximeter.Home {
        return home
    }

    override fun onCleared() {
        resultSubscription?.dispose()
        super.onCleared()
    }

    fun loadData() {
        viewModelScope.launch {
            runCatching {
                state.value = listOf(LoadingState())
                // The loading item is set inside runCatching, and the fetched home passes through
                // the enrichment step, which returns it unchanged.
                enrichmentWithCardProBalanceIfNeeded(repository.getTaximeterHome())
            }.onSuccess { home ->
                state.value = mutableListOf<Any>().apply {
                    if (home.debts?.items?.isEmpty()?.not() == true) {
                        add(DebtsItem(home.debts))
                    } else {
                        add(BalanceItem(home.balance))
                    }
                    add(
                        element = WidgetsItem(
                            home.widgets.orEmpty(),
                            home.bonusCards
                        )
                    )
                    home.split?.countPays
                        ?.takeIf { it > 0 }
                        ?.let { home.split }
                        ?.let { add(SplitItem(it)) }
                    home.orders?.takeIf { it.isNotEmpty() }?.let {
                        add(OrdersItem(it))
                    }
                    add(HelpItem(home.helpLink))
                }
            }.onFailure {
                // Cancellation, such as the view model scope ending, leaves the state untouched
                // instead of showing an error.
                if (it is CancellationException) return@onFailure
                state.value = listOf(ErrorState(it.errorMessage(contextProvider)))
            }
        }
    }

    fun subscribeToLimitResult() {
        resultSubscription?.dispose()
        // The result value is ignored; any result just reloads the home data.
        resultSubscription = router.setResultListener("RESULT_SET_LIMIT") {
            loadData()
        }
    }

}
