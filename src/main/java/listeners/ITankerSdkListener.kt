package listeners

import ru.elranor.android.sdk.navigator.models.data.MapObject
import ru.elranor.android.sdk.navigator.models.data.StationPoint

/** What the host hears of the SDK's map objects (GeoObjectsManager.addListener). */
interface ITankerSdkListener {

    fun onStationSelected(station: StationPoint)

    fun onStationChanged(station: StationPoint)

    fun onMapReady()

    /** The map objects were reloaded: the stations and the other objects that the filter keeps. */
    fun onFiltersChanged(stations: Set<StationPoint>, cities: Set<MapObject>)
}
