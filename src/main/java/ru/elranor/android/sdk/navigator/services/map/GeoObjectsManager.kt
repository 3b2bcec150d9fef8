package ru.elranor.android.sdk.navigator.services.map

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.ITankerSdkListener
import ru.elranor.android.sdk.navigator.di.SdkScope
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.services.station.StationsStore

/**
 * The map's objects for the host's listeners: reload hands the stations of the store to every
 * listener (onFiltersChanged); a reload under way is replaced by the next one.
 */
class GeoObjectsManager(private val scope: SdkScope, private val stations: StationsStore<StationPoint>) {

    private val listeners = CopyOnWriteArraySet<ITankerSdkListener>()

    var updateJob: Job? = null

    fun addListener(listener: ITankerSdkListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ITankerSdkListener) {
        listeners.remove(listener)
    }

    fun reload() {
        updateJob?.cancel()
        updateJob = scope.scopes.launch {
            val points = stations.currentStations().toSet()
            listeners.forEach { it.onFiltersChanged(points, emptySet()) }
        }
    }
}
