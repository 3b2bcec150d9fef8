package marks

import com.yandex.mapkit.map.PlacemarkMapObject
import mapobjects.PlacemarksWrapper
import ru.elranor.android.sdk.navigator.models.data.CityPoint
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider

/** A city's mark on the city layer; [visible] is false when the map's filter hides the city. */
class CityMark(
    val point: CityPoint,
    val mapObjects: PlacemarksWrapper,
    val resourcesProvider: MapResourcesProvider,
    val visible: Boolean,
) {
    var placemark: PlacemarkMapObject? = null
}
