/*
 * Backs an address picker: typed text is debounced and turned into suggestion items, and a clicked
 * suggestion or favorite is resolved through map search before its point goes to the router. At
 * construction it loads the signed-in account's favorite addresses. Each coroutine runs in
 * viewModelScope and is kept in its own Job field so onCleared can cancel it. Results reach the
 * view through LiveData via postValue.
 */
package ru.yandex.mobile.gasstations.view.searchonroute

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import auth.AuthState
import map.MapControl
import addresslist.AddressInfoItem
import addresslist.AddressSuggestionItem
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncAddressClient
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.AddressInfo
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.map.MapSearch
import recycler.ListItem

internal class AddressPickerViewModel(
    val mapSearch: MapSearch,
    val router: MapControl,
    val addressesClient: DataSyncAddressClient,
    val authManager: AuthManager
) : BaseViewModel() {


    /**
     * Replaced as a whole each time a debounced text search completes.
     */
    val suggestions = MutableLiveData<List<ListItem>>()

    /**
     * Set only when the favorites request returns a non-empty list, so with no favorites it never
     * gets a value.
     */
    val favoriteAddresses = MutableLiveData<List<ListItem>>()


    /**
     * Only textSearchJob is cancelled before it is replaced; the other fields just keep the newest
     * job so onCleared can cancel it.
     */
    private var textSearchJob: Job? = null
    private var favoritesJob: Job? = null
    private var routeJob: Job? = null
    private var pickJob: Job? = null

    fun onFavoriteAddressClick(data: AddressInfo) {
        // Searches at the stored coordinates and routes to the point of the first result, not to
        // the raw favorite coordinates; a null search result picks nothing.
        routeJob = viewModelScope.launch {
            mapSearch.findFirst(Point(data.latitude, data.longitude))
                ?.also { searchResult ->
                    router.onAddressPicked(searchResult.point)
                }
        }
    }

    fun onTextChanged(text: String?, boundingBox: BoundingBox) {
        // Cancelling first restarts the 300 ms wait on every change, so text typed as three
        // letters 100 ms apart produces a single findSuggests call.
        textSearchJob?.cancel()
        // Null text only cancels the pending search and leaves the previous suggestions shown.
        text?.let {
            textSearchJob = viewModelScope.launch {
                // debounce typing before querying suggestions
                delay(300L)
                suggestions.postValue(
                    mapSearch.findSuggests(
                        it,
                        boundingBox
                    ).map(::AddressSuggestionItem)
                )
            }
        }
    }

    fun onAddressSuggestionClick(text: String?) {
        text?.let {
            // Resolves the suggestion text to its first result; null text or no result leaves the
            // router untouched.
            pickJob = viewModelScope.launch {
                mapSearch.resolveFirst(it)
                    ?.also { searchResult ->
                        router.onAddressPicked(searchResult.point)
                    }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        textSearchJob?.cancel()
        favoritesJob?.cancel()
        routeJob?.cancel()
        pickJob?.cancel()
    }

    /**
     * The init block comes after the job fields, so their null initializers run first and do not
     * wipe favoritesJob. Favorites load only for an AuthSuccess state whose account has a non-null
     * token.
     */
    init {
        favoritesJob = viewModelScope.launch {
            (authManager.getAccountState() as? AuthState.AuthSuccess)
                ?.let { authSuccess ->
                    authSuccess.account?.token?.let { it ->
                        addressesClient.getFavoritesAddresses(it)?.takeIf { it.isNotEmpty() }?.map(
                            ::AddressInfoItem
                        )?.also { favoriteAddresses.postValue(it) }
                    }
                }
        }
    }
}
