/*
 * Shows a paginated, searchable list of corporate vehicles for one payment as a single state flow
 * of list items: loading placeholders, an error, an empty marker or vehicle rows. reload fetches
 * the first page of 20, onLoadMore appends further pages at the current offset, and debounced
 * search results temporarily replace the list. The accumulated vehicles, offset, hasMore and query
 * are shared by all three paths. Pagination is skipped while a search query is set or another
 * reload or page load is running.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.corp

import androidx.lifecycle.viewModelScope
import context.ContextProvider
import errors.mapError
import items.EmptyItem
import items.ErrorItem
import items.LoadingItem
import items.VehicleItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import navigation.Router
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.utils.extensions.applyDefaults
import ru.elranor.viewmodel.BaseViewModel

@OptIn(FlowPreview::class)
class CorpVehicleListViewModel(
    private val repository: PaymentCheckoutRepository,
    private val paymentId: String,
    private val router: Router,
    private val contextProvider: ContextProvider,
) : BaseViewModel() {

    /**
     * Equals the number of accumulated vehicles and is the offset for the next page; reload resets
     * it to zero.
     */
    var offset: Int = 0
    var hasMore = false
    private var reloadJob: Job? = null
    private var searchJob: Job? = null
    private var loadMoreJob: Job? = null
    private val vehicles = arrayListOf<CorpVehiclesInfo.Vehicle>()

    /**
     * With one buffer slot and DROP_LATEST, a new query is discarded rather than suspending the
     * emitter when the slot is full.
     */
    private val queryFlow = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )
    private val itemsState = MutableStateFlow<List<Any>>(listOf())
    val uiState: StateFlow<List<Any>> = itemsState

    private var query: String = ""

    /**
     * Pages are appended, so a first page of 20 and a second of 15 leave offset at 35; a null
     * hasMore counts as false.
     */
    private fun applyInfo(info: CorpVehiclesInfo) {
        hasMore = info.hasMore ?: false
        vehicles.addAll(info.vehicles)
        offset = vehicles.size
        publishVehicles(vehicles)
    }

    init {
        // A query is processed only after it has stayed unchanged for 500 ms, and repeating the
        // same query does nothing.
        queryFlow.distinctUntilChanged().debounce(500).onEach { newSearch ->
            processSearch(newSearch)
        }.launchIn(viewModelScope)
        reload()
    }

    private fun processSearch(search: String) {
        // A non-blank query blocks onLoadMore, and cancelling the previous search keeps stale
        // results from overwriting newer ones.
        query = search
        searchJob?.cancel()
        if (search.isNotBlank()) {
            // Search results are shown directly and never merged into the paged vehicles.
            searchJob = flow { emit(repository.getVehicles(paymentId, search)) }
                .map { it.vehicles }
                // Errors are shown as an empty result
                .catch { emit(emptyList<CorpVehiclesInfo.Vehicle>()) }
                .onEach { vehicles ->
                    if (vehicles.isNotEmpty()) {
                        publishVehicles(vehicles)
                    } else {
                        itemsState.value = listOf(EmptyItem())
                    }
                }
                .applyDefaults()
                .launchIn(viewModelScope)
        } else {
            // A blank query restores the accumulated paged list.
            publishVehicles(vehicles)
        }
    }

    fun reload() {
        // Cancelling the page load too keeps an in-flight page from being appended to the list
        // cleared below.
        reloadJob?.cancel()
        loadMoreJob?.cancel()
        reloadJob = viewModelScope.launch {
            runCatching {
                itemsState.value = listOf(
                    LoadingItem(),
                    LoadingItem(),
                    LoadingItem()
                )
                // The reset happens inside runCatching, before the request.
                vehicles.clear()
                offset = 0
                hasMore = false
                repository.getVehicles(paymentId, limit = 20, offset = 0)
            }.onSuccess { info ->
                applyInfo(info)
            }.onFailure { e ->
                if (e !is CancellationException) {
                    itemsState.value = listOf(ErrorItem(mapError(e, contextProvider), 2))
                }
            }
        }
    }

    fun onLoadMore() {
        if (query.isNotBlank() || loadMoreJob?.isActive == true || reloadJob?.isActive == true) return
        loadMoreJob = viewModelScope.launch {
            runCatching {
                // Shows the current rows followed by one loading footer.
                itemsState.value = mutableListOf<Any>().apply {
                    addAll(vehicles.map { VehicleItem(it) })
                    add(LoadingItem())
                }
                repository.getVehicles(paymentId, limit = 20, offset = offset)
            }.onSuccess { info ->
                applyInfo(info)
            }.onFailure { e ->
                if (e !is CancellationException) {
                    // On failure the footer is removed and offset is unchanged, so the next call
                    // requests the same page again.
                    publishVehicles(vehicles)
                }
            }
        }
    }


    fun publishVehicles(vehicles: List<CorpVehiclesInfo.Vehicle>) {
        itemsState.value = vehicles.map { VehicleItem(it) }
    }

}
