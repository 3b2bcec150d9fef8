/*
 * Builds the list for the cluster screen. On creation it reports a Show event tagged with the
 * origin, then reads the device location once and pairs each station with its distance from that
 * location. The result is published once through stationsFlow, which starts empty.
 */
package ru.elranor.android.sdk.navigator.view.views.station.cluster

import comparators.DistanceComparator
import geo.distanceBetween
import items.StationDistanceItem
import kotlinx.coroutines.flow.MutableStateFlow
import navigation.Router
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.Constants.StationClusterEventParams
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.viewmodel.ViewScreenViewModel

internal class StationClusterViewModel(
    val stations: List<StationPoint>,
    val router: Router,
    val fromStation: Boolean
) : ViewScreenViewModel() {

    val sdk = TankerSdk
    val analytics = Analytics

    val stationsFlow = MutableStateFlow<List<StationDistanceItem>>(emptyList())

    init {
        analytics.reportEvent(
            Event.StationsClusterScreen, mapOf(
                "Show" to (if (fromStation) {
                    StationClusterEventParams.FromStation
                } else {
                    StationClusterEventParams.FromOrder
                }).name
            )
        )

        val location = sdk.locationProvider()

        if (location != null) {
            // With a location, stations that have their own coordinates get a computed distance
            // and the rest get null, and then the whole list is ordered by DistanceComparator.
            stationsFlow.value = stations.map { stationPoint ->
                stationPoint.location?.let {
                    val point = Point(location.latitude, location.longitude)
                    StationDistanceItem(
                        stationPoint,
                        distanceBetween(
                            point.lat,
                            point.lon,
                            it.lat,
                            it.lon
                        )
                    )
                } ?: StationDistanceItem(stationPoint, null)
            }.sortedWith(DistanceComparator())
        } else {
            // Without a location there are no distances, so the stations keep their given order.
            stationsFlow.value = stations.map { StationDistanceItem(it, null) }
        }
    }
}
