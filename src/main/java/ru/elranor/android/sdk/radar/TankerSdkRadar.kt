/*
 * Tracks which fuel station, if any, the device is currently inside, driven by location fixes.
 * handleLocation stores the fix and stops if there are no stations or if the device has moved less
 * than `breakDistance` since the last search. Otherwise it finds the nearest candidate on a
 * single-thread dispatcher and applies the result in the navigator scope. updateStation then
 * reports leaving the old station and entering the new one, both to Analytics and to `listener`.
 * The init block reruns the search with `lastLocation` each time the station flow emits, so a new
 * station list is checked without waiting for a new fix.
 */
package ru.elranor.android.sdk.radar

import android.location.Location
import android.util.Log

import ru.elranor.android.sdk.navigator.analytics.Analytics

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.newSingleThreadContext

import radar.RadarListener

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint

object TankerSdkRadar {

    /**
     * Unchanged means the nearest match equals `currentStation`, so no callbacks fire. NoStation
     * clears the current station.
     */
    private sealed class RadarState {
        data class Contains(val station: StationPoint) : RadarState()
        object NoStation : RadarState()
        object Unchanged : RadarState()
    }

    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private val dispatcher = newSingleThreadContext("TankerSdkRadar")

    var listener: RadarListener? = null

    /**
     * With RADIUS, being within `paymentRadius` is enough. POLYGON also requires `containsPolygon`
     * to accept the point.
     */
    var algorithm = TankerSdkRadarAlgorithm.RADIUS

    /**
     * Compared with Location.distanceTo, which is in meters. Null turns the throttling off.
     */
    var breakDistance: Double? = null

    var lastLocation: Location? = null
        private set
    /**
     * Updated only when a search actually runs, so throttling measures from the last search, not
     * the last fix. With 50, fixes 30 m apart give: search, skip, then search at 60 m.
     */
    private var searchLocation: Location? = null

    /**
     * Read inside the flow on the dispatcher thread, but written by updateStation in the navigator
     * scope.
     */
    @Volatile
    var currentStation: StationPoint? = null
        private set

    private fun getStations() = TankerSdk.stations.currentStations()

    init {
        TankerSdk.stations.stationsFlow.onEach {
            lastLocation?.let { location ->
                handleLocation(location)
            }
        }.launchIn(
            TankerSdk.getNavigator().scopes
        )
    }

    /**
     * The Analytics event needs both an id and a location; the listener is told even when either
     * is missing.
     */
    fun notifyContains(station: StationPoint) {
        station.id?.let { stationId ->
            station.location?.let {
                Analytics.reportEvent(
                    Constants.Event.RadarContains,
                    mapOf(
                        Constants.EventKey.StationId.rawValue to stationId,
                        Constants.EventKey.Location.rawValue to it.toStringLonLat(),
                    )
                )
            }
        }
        listener?.didContainsPolygon(station)
    }

    fun handleLocation(location: Location) {
        // Saved before the early returns so that the stations flow in init can replay it later.
        lastLocation = location
        if (getStations().isEmpty()) {
            Log.d(TankerSdkRadar::class.java.simpleName, "Empty station")
            return
        }
        breakDistance?.let { distance ->
            searchLocation?.distanceTo(location)?.let { breakDis ->
                if (breakDis < distance) {
                    Log.d(TankerSdkRadar::class.java.simpleName, "Break find distance $breakDis < $distance")
                    return
                }
            }
        }
        Log.i(TankerSdkRadar::class.java.simpleName, "UpdateLocation $location")
        searchLocation = location
        flow {
            val point = Point(location.latitude, location.longitude)
            Log.d(TankerSdkRadar::class.java.simpleName, "Find ${getStations().size}")

            // minByOrNull yields null when no station passes the filter, and that becomes
            // NoStation.
            val nearest = getStations()
                .asSequence()
                .filter {
                    point.equals(it.location, 1) &&
                            ObjectType.getFuel(it.objectType)
                }
                .map { stationPoint ->
                    stationPoint to point.distance(stationPoint.location!!)
                }
                .minByOrNull { (_, distance) ->
                    distance
                }

            val state: RadarState = if (nearest == null) {
                RadarState.NoStation
            } else {
                val (nearestStation, distance) = nearest
                // A missing radius counts as 0.0, so such a station matches only at distance 0;
                // for example, distance 12.5 with radius 20 matches.
                val radius = nearestStation.paymentRadius ?: 0.0
                if (!(distance > radius) && (algorithm != TankerSdkRadarAlgorithm.POLYGON || nearestStation.containsPolygon(point))) {
                    if (currentStation == nearestStation)
                        RadarState.Unchanged
                    else
                        RadarState.Contains(nearestStation)
                } else {
                    RadarState.NoStation
                }
            }
            // Any exception thrown above is caught and turned into NoStation, which clears the
            // current station.
            emit(state)
        }
            .catch { emit(RadarState.NoStation) }
            .flowOn(dispatcher)
            .onEach { radarState ->
                when (radarState) {
                    is RadarState.Contains -> {
                        updateStation(radarState.station)
                    }
                    is RadarState.NoStation -> {
                        updateStation(null)
                    }
                    is RadarState.Unchanged -> Unit
                }
            }
            .launchIn(
                TankerSdk.getNavigator().scopes
            )
    }

    private fun updateStation(station: StationPoint?) {
        // Re-reporting the same station is suppressed, so repeated fixes inside one station fire
        // nothing.
        if (station == currentStation) return
        // The leave event is sent only when the ids differ. A new object with the same id gets a
        // Contains notification without a leave.
        currentStation?.let { prevStation ->
            if (prevStation.id != station?.id) {
                prevStation.let {
                    prevStation.id?.let { stationId ->
                        prevStation.location?.let {
                            Analytics.reportEvent(
                                Constants.Event.RadarLeave,
                                mapOf(
                                    Constants.EventKey.StationId.rawValue to stationId,
                                    Constants.EventKey.Location.rawValue to it.toStringLonLat(),
                                )
                            )
                        }
                    }
                    listener?.didLeavePolygon(it)
                }
            }
        }
        station?.let(::notifyContains)
        // This is assigned after the callbacks, so listeners still see the previous station in
        // `currentStation`.
        currentStation = station
    }
}
