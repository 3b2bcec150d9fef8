package ru.elranor.android.sdk.navigator.services.map

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import listeners.ITankerSdkListener
import ru.elranor.android.sdk.navigator.di.SdkScope
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.station.StationsStore

/**
 * The map's objects for the host's listeners: reload loads the stations from the station server into
 * the store (a failed load keeps those it has) and hands them to every listener (onFiltersChanged);
 * a reload under way is replaced by the next one.
 */
class GeoObjectsManager(
    private val scope: SdkScope,
    private val stations: StationsStore<StationPoint>,
    private val clientApi: ClientApi,
) {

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
            runCatching { clientApi.getMapObjects() }.getOrNull()?.stations?.let(stations::update)
            ensureActive()
            val points = stations.currentStations().toSet()
            listeners.forEach { it.onFiltersChanged(points, emptySet()) }
        }
    }
}
