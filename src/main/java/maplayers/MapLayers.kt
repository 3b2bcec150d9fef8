package maplayers

import android.content.Context
import android.location.Location
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import observers.LocationObserver
import ru.yandex.mobile.gasstations.services.location.AzimuthListener
import ru.yandex.mobile.gasstations.services.location.LocationManager

/** A layer of map objects that reacts to taps on them and can be cleared off the map. */
interface MapLayer : MapObjectTapListener {
    fun clear()
}

/**
 * The user's position on the map: one placemark that follows the location manager's fixes and
 * turns with the device's heading.
 */
class LocationLayer(
    private val context: Context,
    private val collection: MapObjectCollection,
    private val locationManager: LocationManager,
) : LocationObserver, AzimuthListener {

    private var placemark: PlacemarkMapObject? = null

    /** The map's zoom as last told; until the map tells one, the placemark shows. */
    var zoom: Float = MIN_VISIBLE_ZOOM

    init {
        locationManager.addObserver(this)
    }

    override fun onLocationChanged(location: Location) {
        val point = Point(location.latitude, location.longitude)
        val current = placemark?.takeIf { it.isValid }
        if (current != null) {
            current.geometry = point
        } else if (collection.isValid) {
            placemark = collection.addPlacemark(point).apply {
                zIndex = 10_000f
                isVisible = zoom >= MIN_VISIBLE_ZOOM
            }
        }
    }

    /** Points the user's placemark along the device's heading, in degrees from north. */
    override fun onAzimuthChanged(azimuth: Float) {
        placemark?.takeIf { it.isValid }?.direction = azimuth
    }

    /** The placemark is hidden when the map is zoomed out below a city's scale. */
    fun updateZoom(zoom: Float) {
        this.zoom = zoom
        placemark?.takeIf { it.isValid }?.isVisible = zoom >= MIN_VISIBLE_ZOOM
    }

    private companion object {
        const val MIN_VISIBLE_ZOOM = 5f
    }
}
