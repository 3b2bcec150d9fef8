/*
 * Wraps a map object collection so that new placemarks start hidden and appear together when
 * applyChanges runs. Visibility, validity, tap listeners and clearing pass straight through to the
 * collection.
 */
package mapobjects

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider

/** A collection of placemarks whose additions are shown together on [applyChanges]. */
class PlacemarksWrapper(private val collection: MapObjectCollection) {

    val isValid: Boolean get() = collection.isValid

    var isVisible: Boolean
        get() = collection.isVisible
        set(value) {
            collection.isVisible = value
        }

    fun addTapListener(listener: MapObjectTapListener) = collection.addTapListener(listener)

    fun addPlacemark(point: Point, image: ImageProvider, style: IconStyle): PlacemarkMapObject =
        collection.addPlacemark(point, image, style).apply { isVisible = false }

    /** Shows the placemarks added since the last call. */
    fun applyChanges() {
        // Sets every child visible, not only the new ones, so placemarks hidden individually are
        // shown again as well.
        collection.children.forEach { it.isVisible = true }
    }

    fun clear() = collection.clear()
}
