/*
 * Backs a paged, searchable list of corporate vehicles for one payment card and exposes it as a
 * single StateFlow of list items. reload fetches the first page of 20 and onLoadMore appends later
 * pages at the current offset. A debounced query stream shows search results without touching the
 * paged list. All paths share the vehicles buffer, hasMore and loadedCount, and init starts the
 * query collector before the first reload.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.corp

import androidx.lifecycle.viewModelScope
import listitems.EmptyState
import helpers.toErrorMessage
import listitems.ErrorState
import listitems.LoadingState
import listitems.VehicleInfoItem as VehicleItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import navigation.Router
import providers.ContextProvider
import recycler.ListItem
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.utils.extensions.flowOnIo
import ru.elranor.viewmodel.BaseViewModel

internal class CorpVehicleListViewModel(
    private val repository: PaymentCheckoutRepository,
    private val paymentId: String,
    val router: Router,
    private val contextProvider: ContextProvider,
) : BaseViewModel() {

    private val vehiclesState = MutableStateFlow<List<ListItem>>(emptyList())
    val uiState: StateFlow<List<ListItem>> = vehiclesState

    /**
     * With one extra buffer slot and DROP_LATEST, emitting never suspends; a new query that
     * arrives while one is still buffered is discarded.
     */
    val queryInput = MutableSharedFlow<String>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_LATEST)

    /**
     * Holds only pages from reload and load-more, never search results, so clearing the query can
     * republish it as is.
     */
    private val vehicles = mutableListOf<CorpVehiclesInfo.Vehicle>()
    private var query = ""

    private var hasMore = false
    private var loadedCount = 0

    private var reloadJob: Job? = null

    private var searchJob: Job? = null

    private var loadMoreJob: Job? = null

    fun reload() {
        // Cancelling the previous reload stops a late first page from being appended to the
        // freshly cleared buffer.
        reloadJob?.cancel()
        reloadJob = viewModelScope.launch {
            runCatching {
                vehiclesState.value = listOf(
                    LoadingState(),
                    LoadingState(),
                    LoadingState(),
                )
                // This reset runs before the fetch, so a failed reload leaves an empty list and
                // hasMore false, which blocks onLoadMore until the next reload.
                vehicles.clear()
                loadedCount = 0
                hasMore = false
                repository.getVehiclesInfo(
                    cardId = paymentId,
                    limit = 20,
                    offset = 0,
                )
            }.onSuccess {
                it.apply()
            }.onFailure { error ->
                if (error !is CancellationException) {
                    // Cancellation is skipped so that a superseded reload cannot overwrite the
                    // newer one's loading state.
                    vehiclesState.value = listOf(
                        ErrorState(error.toErrorMessage(contextProvider))
                    )
                }
            }
        }
    }

    // Appends a loaded page to the view model's vehicle list and publishes it.
    private fun CorpVehiclesInfo.apply() {
        // A null hasMore counts as the last page. The qualifiers are needed because inside this
        // receiver the bare names mean the page's own properties.
        this@CorpVehicleListViewModel.hasMore = hasMore ?: false
        this@CorpVehicleListViewModel.vehicles += vehicles
        // The next offset equals the buffer size; after two pages of 20, the next request uses
        // offset 40.
        loadedCount = this@CorpVehicleListViewModel.vehicles.size
        publishVehicles(this@CorpVehicleListViewModel.vehicles)
    }

    init {
        // Only the last query typed within 500 ms reaches onEach.
        queryInput
            .debounce(500)
            .onEach {
                query = it
                // Cancelling the earlier search keeps its late response from replacing newer
                // results.
                searchJob?.cancel()
                if (query.isNotBlank()) {
                    searchJob = flow {
                        emit(
                            repository.getVehiclesInfo(
                                cardId = paymentId,
                                query = it,
                            )
                        )
                    }
                        .map { vehiclesInfo -> vehiclesInfo.vehicles }
                        .catch {
                            // Any search failure is shown as the empty state, not as an error.
                            emit(emptyList())
                        }
                        .onEach {
                            if (it.isNotEmpty()) {
                                publishVehicles(it)
                            } else {
                                vehiclesState.value = listOf(EmptyState())
                            }
                        }
                        .flowOnIo()
                        .launchIn(viewModelScope)
                } else {
                    publishVehicles(vehicles)
                }
            }
            .launchIn(viewModelScope)

        reload()
    }

    fun onLoadMore() {
        // Paging is off during a search and while a page request is active, which prevents two
        // requests for the same offset.
        if (!hasMore || query.isNotBlank() || loadMoreJob?.isActive == true) return
        loadMoreJob = viewModelScope.launch {
            runCatching {
                vehiclesState.value = vehicles.map { VehicleItem(vehicle = it) } + listOf(LoadingState())
                repository.getVehiclesInfo(
                    cardId = paymentId,
                    limit = 20,
                    offset = loadedCount
                )
            }.onSuccess {
                it.apply()
            }.onFailure { error ->
                if (error !is CancellationException) {
                    // Removes the loading row and leaves hasMore unchanged, so the next scroll
                    // retries the same offset.
                    publishVehicles(vehicles)
                }
            }
        }
    }

    private fun publishVehicles(vehicles: List<CorpVehiclesInfo.Vehicle>) {
        vehiclesState.value = vehicles.map { VehicleItem(vehicle = it) }
    }
}
