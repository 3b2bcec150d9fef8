package extensions

import com.yandex.mapkit.map.MapObject

/** Removes this object from the collection that holds it, if it is still on the map. */
fun MapObject.removeFromMap() {
    if (isValid) parent?.remove(this)
}
