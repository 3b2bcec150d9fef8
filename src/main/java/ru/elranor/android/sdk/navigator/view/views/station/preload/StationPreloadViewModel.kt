/*
 * Fetches a station's info, decides which screen to open and publishes Loading, content or Error
 * through state for the view to render. Creating the view model starts the first load, and
 * loadStationInfo can be called again to retry. The response goes through checkCluster, which
 * searches nearby station points only when it carries a positive pin radius and a location.
 * dispatchEvent then moves the router back and opens the chosen screen.
 */
package ru.elranor.android.sdk.navigator.view.views.station.preload

import ru.elranor.android.sdk.navigator.di.SdkComponent
import helpers.scopeOf
import jobs.cancelJobs
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import navigation.BackScreen
import navigation.Resolver
import navigation.Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.utils.extensions.onError
import ru.elranor.viewmodel.ViewScreenViewModel
import screens.ClusterScreen
import screens.StationScreen

class StationPreloadViewModel(
    val router: Router,
    val stationId: String,
    val stationService: StationService
) : ViewScreenViewModel() {

    val sdk: TankerSdk = TankerSdk

    val state: MutableStateFlow<SessionState2> = MutableStateFlow(SessionState2.Loading)

    init {
        loadStationInfo()
    }

    fun loadStationInfo() {

        state.value = SessionState2.Loading

        // checkCluster runs on the single emission before state becomes content, so navigation is
        // dispatched first. Failures from loading or checking go to onError and become Error, and
        // cancelJobs runs on the scope's context when the flow ends.
        flow { emit(stationService.loadStation(stationId)) }
            .onEach { state1 ->
                checkCluster(state1)
                state.value = SessionState2.ContentState(Unit)
            }
            .onError { error ->
                state.value = SessionState2.Error(error)
            }
            .onCompletion { cancelJobs(scopeOf(this@StationPreloadViewModel).coroutineContext, null) }
            .launchIn(scopeOf(this@StationPreloadViewModel))
    }

    // Opens the list of nearby stations when more than one own station lies within
    // the pin radius, otherwise opens the station itself.
    private suspend fun checkCluster(info: StationInfo) {
        // Take a radius of 500 and points of types own, own and FuelStationAlien: the filter
        // leaves two, so ClusterScreen opens. A null, zero or negative radius, or a missing
        // location, skips the search and opens StationScreen.
        info.searchPinRadius
            ?.toDouble()
            ?.takeIf { it > 0.0 }
            ?.let { radius ->
                info.station?.location?.let { location ->
                    val clusters = withContext(sdk.navigator.ioContext()) {
                        (sdk.sdkComponent as SdkComponent)
                            .stationPointsService()
                            .findStationPoints(location, radius)
                    }.filter { it.objectType != ObjectType.FuelStationAlien.rawValue }
                    // Zero or one remaining point falls through to the station screen.
                    if (clusters.size > 1) {
                        dispatchEvent(ClusterScreen(clusters))
                        return
                    }
                }
            }
        dispatchEvent(StationScreen(stationId))
    }

    fun dispatchEvent(event: Resolver) {
        router.backTo(BackScreen(null))
        router.navigateTo(event)
    }
}
