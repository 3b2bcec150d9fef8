/*
 * Wraps a MapKit clustered placemark collection: it adds pins, clusters them within a dp radius
 * converted to pixels, and shows, hides or clears them.
 */
package cluster

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.runtime.image.ImageProvider
import metrics.Dimens

/** Pins in a clustered collection, grouped by [clusterPlacemarks] within a radius in dp up to a zoom. */
class ClusterLayer(
    val collection: ClusterizedPlacemarkCollection,
    private val clusterRadiusDp: Double,
    private val minZoomToCluster: Int,
) {
    /**
     * Unlike the methods below, this does not check isValid first.
     */
    fun addPlacemark(point: Point, image: ImageProvider, style: IconStyle): PlacemarkMapObject =
        collection.addPlacemark(point, image, style)

    fun clusterPlacemarks() {
        // At density 2.0, a radius of 20 dp becomes 40. Nothing happens on an invalid collection.
        if (collection.isValid) collection.clusterPlacemarks(clusterRadiusDp * Dimens.density, minZoomToCluster)
    }

    fun setVisible(visible: Boolean) {
        if (collection.isValid) collection.isVisible = visible
    }

    fun clear() {
        if (collection.isValid) collection.clear()
    }
}
