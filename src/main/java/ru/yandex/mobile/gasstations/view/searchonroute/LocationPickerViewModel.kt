/*
 * Backs a map location picker: searchAddress takes a camera position, finds the first result at
 * its target and posts it to searchResult. Starting a new search cancels the earlier one. It also
 * keeps mode, target, suggestion and camera state for the view. The companion holds a factory that
 * builds it from map search and router, and a route-to-RouteInfo conversion.
 */
package ru.yandex.mobile.gasstations.view.searchonroute

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import map.MapControl
import suggestion.SuggestionState
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.services.location.RouteProvider
import ru.yandex.mobile.gasstations.services.map.MapSearch
import route.RouteInfo

/**
 * Silences the lint nullability check on MutableLiveData values for the whole class.
 */
@SuppressLint("NullSafeMutableLiveData")
internal class LocationPickerViewModel(
    val mapSearch: MapSearch,
    val router: MapControl
) : BaseViewModel() {

    enum class Mode {
        LocationPicker, SearchResults,
    }

    companion object {
        class ViewModelFactory(
            val mapSearch: MapSearch,
            val addressPickerRouter: MapControl
        ) : ViewModelProvider.Factory {
            /**
             * modelClass is ignored, so the factory always returns a LocationPickerViewModel, and
             * the unchecked cast only fails where a different type is used.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return LocationPickerViewModel(mapSearch, addressPickerRouter) as T
            }
        }

        /**
         * Keeps the geometry points in order, converting each to the navigator Point type; a null
         * title is passed through unchanged.
         */
        fun RouteProvider.Route.toRouteInfo(title: String?): RouteInfo {
            return RouteInfo(
                drivingRoute.routeId,
                title,
                geometry.points.map {
                    ru.elranor.android.sdk.navigator.models.data.Point(
                        it.latitude, it.longitude
                    )
                },
                time,
                displayTime
            )
        }
    }

    var searchJob: Job? = null
    var selectedOffer: SearchOffer? = null

    /**
     * lastCamera is updated on every searchAddress call, while pendingCamera is only stored here
     * for callers.
     */
    var pendingCamera: CameraPosition? = null
    var lastCamera: CameraPosition? = null

    val searchResult = MutableLiveData<MapSearch.MapSearchResult>()

    val targetPoint = MutableLiveData<Point>()
    val suggestionState = MutableLiveData<SuggestionState>()

    /** The picker starts in picker mode, so its first camera position is searched for an address. */
    val mode = MutableLiveData(Mode.LocationPicker)
    val cameraLiveData = MutableLiveData<CameraPosition>()


    fun searchAddress(cameraPosition: CameraPosition) {
        lastCamera = cameraPosition
        // Cancelling keeps only the newest camera position's search alive, so a slower older
        // search cannot post over a newer result.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // A null result posts nothing, so searchResult keeps the previous address.
            mapSearch.findFirst(cameraPosition.target)
                ?.also(searchResult::postValue)
        }
    }

    override fun onCleared() {
        super.onCleared()
        searchJob?.cancel()
    }

    /**
     * Closing is delegated to the router; no jobs are cancelled here.
     */
    fun close() {
        router.close()
    }
}
