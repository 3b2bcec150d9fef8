/*
 * Adapts the main map for the pull-up menu. Each time the menu asks for the camera's center, zoom
 * or visible box, the value is read from the map at that moment. Camera moves and location fixes
 * come in through the listeners registered at construction. Camera events are turned into the
 * SDK's reasons and handed to the one listener the menu set, and the latest location fix is cached
 * for point().
 */
package ru.yandex.mobile.gasstations.view.main

import android.location.Location
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.Map
import geometry.BoundingBox
import menu.MenuDelegate
import observers.LocationObserver
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.view.views.menu.CameraUpdateReason
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import com.yandex.mapkit.map.CameraUpdateReason as MapCameraUpdateReason

/**
 * The main map as the pull-up menu sees it. It listens to the map's camera and to the user's
 * location until MainActivity removes it in onDestroy.
 */
class MenuMap(val mapWrapper: MapWrapper) : MenuDelegate, CameraListener, LocationObserver {

    val locationManager: LocationManager = AppCore.locationManager

    /** Runs when the map's filters change, so the menu can reload. */
    var onFiltersChanged: (() -> Unit)? = null

    /**
     * Holds one listener at a time. Setting a new one replaces the old, and null stops the
     * forwarding.
     */
    private var cameraListener: ((Boolean, CameraUpdateReason) -> Unit)? = null
    /**
     * Stays null until the first fix arrives, so point() returns null before then.
     */
    private var location: Location? = null

    init {
        mapWrapper.mapWindow.map.addCameraListener(this)
        locationManager.addObserver(this)
    }

    override val center: Point
        get() = mapWrapper.mapWindow.map.cameraPosition.target.let { Point(it.latitude, it.longitude) }

    override val zoom: Float
        get() = mapWrapper.mapWindow.map.cameraPosition.zoom

    /**
     * Returns null while the map is not valid, so the menu gets no box before the map is laid out.
     */
    override fun mapState(): BoundingBox? {
        val map = mapWrapper.mapWindow.map
        if (!map.isValid) return null
        val region = map.visibleRegion
        val points = listOf(region.topLeft, region.topRight, region.bottomLeft, region.bottomRight)
        // The visible region need not be an upright rectangle, so the box takes the min and max
        // over all four corners. For example, corner latitudes of 55.1, 55.3, 55.0 and 55.2 give a
        // box from 55.0 to 55.3.
        return BoundingBox(
            Point(points.minOf { it.latitude }, points.minOf { it.longitude }),
            Point(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
        )
    }

    override fun point(): Point? = location?.let { Point(it.latitude, it.longitude) }

    override fun setCameraListener(listener: ((finished: Boolean, reason: CameraUpdateReason) -> Unit)?) {
        cameraListener = listener
    }

    override fun setReadyListener(listener: (() -> Unit)?) {
        // The map can tell its visible area once it has been laid out.
        listener ?: return
        // A valid map runs the listener at once. Otherwise the listener is posted to the view's
        // queue. In both cases it runs once per call.
        if (mapWrapper.mapWindow.map.isValid) listener() else mapWrapper.post { listener() }
    }

    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateReason: MapCameraUpdateReason,
        finished: Boolean,
    ) {
        // Only gesture moves count as the user's. Every other map reason becomes Application.
        val reason = if (cameraUpdateReason == MapCameraUpdateReason.GESTURES) {
            CameraUpdateReason.Gestures
        } else {
            CameraUpdateReason.Application
        }
        cameraListener?.invoke(finished, reason)
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
    }
}
