package listeners

/** Told the map's zoom when it changes. */
interface ZoomChangeListener {
    fun onZoomChanged(zoom: Float)
}
