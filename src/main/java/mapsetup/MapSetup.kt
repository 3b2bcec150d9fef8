package mapsetup

import android.view.MotionEvent
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObjectCollection
import metrics.Dimens

/** The map's object collections, one a layer, made once on the map's root collection. */
class LayersProvider(private val map: Map) {
    val collections: MutableList<MapObjectCollection> = mutableListOf()

    private fun add(): MapObjectCollection = map.mapObjects.addCollection().also { collections += it }

    val cityCollection = add()
    val stationsCollection = add()
    val discountsCollection = add()
    val routeCollection = add()
    val routesLayer = add()
    val driveCollection = add()
    val stationMarkerCollection = add()
    val locationCollection = add()

    /** The root collection that holds every layer above. */
    val defaultLayer: MapObjectCollection get() = map.mapObjects
}

/**
 * The state of a one-finger zoom along the map's right edge: dragging up zooms in, down zooms out,
 * [ZOOM_STEP_DP] dp a zoom level.
 */
class Router {
    var isTracking = false
    var startX: Float? = null
    var startY: Float? = null
    var downTime = 0L
    var horizontalDistance = 0f
    var verticalDistance = 0f

    /** The zoom after the finger moved from ([startX], [startY]) to the event's point. */
    fun calculateZoom(currentZoom: Float, startX: Float, startY: Float, event: MotionEvent): Float {
        horizontalDistance = Math.abs(event.x - startX)
        verticalDistance = Math.abs(event.y - startY)
        val zoom = currentZoom + (startY - event.y) / (ZOOM_STEP_DP * Dimens.density)
        this.startY = event.y
        return zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
    }

    companion object {
        /** How close to the right edge, in px, a finger must land to start the edge zoom. */
        val EDGE_WIDTH: Float get() = 24 * Dimens.density
        private const val ZOOM_STEP_DP = 100f
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 21f
    }
}
