package ru.elranor.android.sdk.navigator.services.station

import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint

/** Finds the stations on the map (the store the host fills) around a point. */
class StationPointsService(private val stations: StationsStore<StationPoint>) {

    /** The stations whose location lies within radius metres of location. */
    fun findStationPoints(location: Point, radius: Double): List<StationPoint> =
        stations.currentStations().filter { point -> point.location?.let { it.distance(location) <= radius } == true }
}
