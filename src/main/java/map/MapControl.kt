package map

import com.yandex.mapkit.geometry.Point

/** Opens the search-on-route screens over the map: the address search and the map location picker. */
interface MapControl {
    fun openSearch(query: String?)
    fun openMap(point: Point)

    /** Shows the address picked in the search on the map picker. */
    fun onAddressPicked(point: Point)

    /** Closes the search-on-route screens. */
    fun close()
}
