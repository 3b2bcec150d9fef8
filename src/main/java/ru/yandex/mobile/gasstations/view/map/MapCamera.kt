/*
 * Controls the map camera by combining screen insets applied as the map window's focus rectangle,
 * a geographic focus box, and a tracking style that records what is being framed. Each focus
 * method first applies insets through updateFocusRect, then builds a box, sets trackStyle (which
 * notifies trackingListener) and calls moveToFocusBox to animate onto the box. While trackStyle is
 * None, moveToCurrentLocation centres on the device location, or else on a stored or default
 * location. A camera position can be saved once and restored with animation, and each camera
 * change reported to onCameraPositionChanged re-sends the tracking state.
 */
package ru.yandex.mobile.gasstations.view.map

import android.location.Location
import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import camera.CameraTrackingListener
import animations.AnimationPresets
import errors.handleError
import ru.elranor.android.sdk.navigator.data.local.getObject
import extensions.toPoint
import device.isTablet
import callbacks.MapCameraCallbacks
import camera.toCameraPosition
import camera.toEdgeInsets
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.data.local.LastLocationPreferenceStorage
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.view.map.layers.StationRoute
import ru.yandex.mobile.gasstations.view.map.layers.StationRoute.Companion.expand

class MapCamera(
    private val mapWrapper: MapWrapper,
    val lastLocationStorage: LastLocationPreferenceStorage,
) : CameraListener, MapCameraCallbacks {

    var trackingListener: CameraTrackingListener? = null

    val map: Map
        get() = mapWrapper.mapWindow.map
    val locationManager = AppCore.locationManager

    private var edgeInsets: ScreenRect = ScreenRect().toEdgeInsets()
    /**
     * Assigning the current value does nothing. Switching to None resets the insets, drops the box
     * and calls moveToFocusBox, which with no box only re-applies the current position. Every real
     * change is reported to trackingListener.
     */
    var trackStyle: TrackStyle = TrackStyle.None
        set(value) {
            if (field == value) return

            field = value
            if (value == TrackStyle.None) {
                updateFocusRect(ScreenRect().toEdgeInsets())
                focusBox = null
                moveToFocusBox {}
            }

            updateLocationTracking()
        }

    private var focusBox: BoundingBox? = null
    private var lastLocation: Location? = null
    private var savedCameraPosition: CameraPosition? = null

    /**
     * Runs during construction, so mapWrapper must already expose a map window; trackStyle is
     * still None here, so the location branch always runs.
     */
    init {
        moveToCurrentLocation()
    }

    fun focusBox(boundingBox: BoundingBox, focusRect: ScreenRect) {
        updateFocusRect(focusRect)
        focusBox = BoundingBoxHelper.getBounds(boundingBox)
        trackStyle = TrackStyle.Box
        moveToFocusBox {}
    }

    fun focusFromUserTo(destinationPoint: Point, focusRect: ScreenRect, completion: (Boolean) -> Unit = {}) {
        updateFocusRect(focusRect)
        val currentLocation = locationManager.currentLocation()?.toPoint()

        // With a location, the box spans the segment from the user to the destination and is
        // passed through expand(1.3); without one it collapses to the destination point alone.
        focusBox = if (currentLocation != null) {
            BoundingBoxHelper.getBounds(
                Polyline(listOf(currentLocation, destinationPoint))
            ).expand(1.3)
        } else {
            // don't have current location :(
            BoundingBoxHelper.getBounds(destinationPoint)
        }

        trackStyle = TrackStyle.FromUserTo
        moveToFocusBox(completion)
    }

    /**
     * If the map is invalid or a call throws, completion is never invoked, so callers cannot rely
     * on it firing.
     */
    private fun moveToFocusBox(completion: (Boolean) -> Unit) {
        if (!map.isValid) return

        try {
            val position = map.cameraPosition

            moveCamera(position)

            val focusBox = focusBox
            focusBox?.let {
                val boxPosition = map.cameraPosition(Geometry.fromBoundingBox(it))
                // Keeps the target and zoom that fit the box but resets azimuth and tilt to zero,
                // so the box is framed north-up and flat.
                val endPosition =
                    CameraPosition(boxPosition.target, boxPosition.zoom, 0.0f, 0.0f)
                moveCameraTo(endPosition, true, completion)
            } ?: completion(true)
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    /**
     * zoomValue is 13. At zoom 13 or below, the camera animates straight to the destination at
     * zoom 16. At zoom 17, it first zooms out to 13 about the current centre and, once that
     * animation calls back, moves to the destination at 16. The second step runs whether or not
     * the first finished.
     */
    fun focusToPointWithZoomOut(destinationPoint: Point) {
        val zoomValue = 16f - 3
        val cameraPosition: CameraPosition = map.cameraPosition
        if (cameraPosition.zoom <= zoomValue.toFloat()) {
            moveCameraTo(destinationPoint.toCameraPosition(16f))
        } else {
            val center: Point = cameraPosition.target
            moveCameraTo(center.toCameraPosition(zoomValue.toFloat()), true) {
                moveCameraTo(destinationPoint.toCameraPosition(16f))
            }
        }
    }

    fun focusToPoint(point: Point, edgeInsets: ScreenRect?, completion: (Boolean) -> Unit = {}) {
        // A null argument keeps the insets already in use.
        edgeInsets?.let {
            updateFocusRect(it)
        }

        // Builds a 0.002-degree square around the point, so the zoom comes from fitting that small
        // box rather than from a fixed value.
        val delta = 0.001
        focusBox = BoundingBox(
            Point(point.latitude - delta, point.longitude - delta),
            Point(point.latitude + delta, point.longitude + delta)
        )
        trackStyle = TrackStyle.Point
        moveToFocusBox(completion)
    }

    fun moveCamera(position: CameraPosition) {
        // Rejects NaN or infinite coordinates before they reach map.move.
        if (position.target.latitude.isInfinite() || position.target.latitude.isNaN()) return
        if (position.target.longitude.isInfinite() || position.target.longitude.isNaN()) return
        if (map.isValid.not()) return

        map.move(position)
    }

    private fun moveCameraTo(position: CameraPosition): Unit = moveCameraTo(position, true)

    fun moveToLocation(location: Location, zoom: Float? = null) {
        if (map.isValid.not()) return

        val position = location.toPoint().toCameraPosition(zoom ?: 15f)
        moveWithAnimation(position, AnimationPresets.smooth)
    }

    private fun moveCameraTo(position: CameraPosition, animated: Boolean, completion: ((Boolean) -> Unit)? = null) {
        if (map.isValid.not()) return

        if (animated) {
            // Re-applies the current position instantly before starting the animation. The
            // completion is wrapped in a Map.CameraCallback only when one is given.
            map.move(map.cameraPosition)
            map.move(position, AnimationPresets.smooth, completion?.let { Map.CameraCallback(it) })
        } else {
            map.move(position)
            // Without animation, completion reports true at once.
            completion?.invoke(true)
        }
    }

    /**
     * The saved position is consumed, so a second restore does nothing until saveCameraPosition
     * runs again.
     */
    fun restoreSavedPosition() {
        savedCameraPosition?.let {
            moveWithAnimation(it, AnimationPresets.restore)
            savedCameraPosition = null
        }
    }

    fun saveCameraPosition() {
        if (map.isValid.not()) return

        savedCameraPosition = map.cameraPosition
    }

    private fun updateFocusRect(edgeInsets: ScreenRect) {
        if (this.edgeInsets == edgeInsets) return

        this.edgeInsets = edgeInsets

        val width = mapWrapper.measuredWidth
        val height = mapWrapper.measuredHeight
        // Until the view is measured, the new insets are stored but no rectangle is applied to the
        // window.
        if (height == 0 || width == 0) return

        try {
            // Turns insets into an on-screen rectangle. For example, with a 1080x1920 view,
            // top-left (0,200) and bottom-right insets (0,300), the rectangle is
            // (0,200)-(1080,1620).
            val focusRect = ScreenRect(
                edgeInsets.topLeft,
                ScreenPoint(width - edgeInsets.bottomRight.x, height - edgeInsets.bottomRight.y),
            )

            val mapWindow = mapWrapper.mapWindow

            val focusPoint: ScreenPoint
            // The branch tests the window's previous focusRect. If one is set, the focus point
            // becomes the middle of the new rectangle, (540,910) in the example above; otherwise
            // it is the view centre and the window's focus point is cleared.
            focusPoint = if (mapWindow.focusRect != null) {
                val x: Float = (focusRect.topLeft.x + focusRect.bottomRight.x) / 2
                val y: Float = (focusRect.topLeft.y + focusRect.bottomRight.y) / 2
                ScreenPoint(x, y).also {
                    mapWindow.setFocusPoint(it)
                }
            } else {
                ScreenPoint(width / 2.0f, height / 2.0f).also {
                    mapWindow.setFocusPoint(null)
                }
            }

            // The camera is re-targeted to the world point under the focus point, keeping zoom,
            // azimuth and tilt, and is moved only after the new focusRect is assigned.
            val newCenter = mapWindow.screenToWorld(focusPoint)
            val oldCenter = map.cameraPosition
            var newCenterCamera: CameraPosition? = null
            newCenter?.let { newCenter_ ->
                newCenterCamera = CameraPosition(
                    newCenter_,
                    oldCenter.zoom,
                    oldCenter.azimuth,
                    oldCenter.tilt
                )
            }

            mapWindow.focusRect = focusRect
            newCenterCamera?.also {
                moveCamera(it)
            }
        } catch (e: Throwable) {
            // Failures are only printed, leaving edgeInsets already updated.
            e.printStackTrace()
        }
    }

    override fun onReset() {

    }

    override fun moveToCurrentLocation() {
        // Never overrides an active focus.
        if (trackStyle != TrackStyle.None) return

        locationManager.currentLocation()?.also {
            if (lastLocation != it) {
                // Moves on the first fix, where the null fallback 251 exceeds 250, or when the
                // device moved more than 250 metres. Smaller shifts only update lastLocation.
                if (lastLocation?.distanceTo(it) ?: 251.0F > 250) {
                    moveCamera(it.toPoint().toCameraPosition(DEFAULT_ZOOM_LEVEL))
                }

                lastLocation = it
            }
        } ?: run {
            // With no current location, the position stored under "LOCATION_KEY" is read, falling
            // back to DEFAULT_LOCATION.
            val last = lastLocationStorage.preferences.getObject(
                "LOCATION_KEY",
                LastLocationPreferenceStorage.LastLocation::class.java,
                null
            ) ?: DEFAULT_LOCATION
            // Phones open zoomed far out at 3.87; tablets use 12.5.
            val zoom = if (!mapWrapper.context.isTablet()) DEFAULT_ZOOM_OUT else DEFAULT_ZOOM_LEVEL
            moveCamera(Point(last.lat, last.lon).toCameraPosition(zoom))
        }
    }

    private fun updateLocationTracking() {
        // Runs on every trackStyle change and every camera update, so the listener can receive the
        // same start or stop call many times.
        when (trackStyle) {
            TrackStyle.None -> {
                trackingListener?.onTrackingStopped()
            }
            else -> trackingListener?.onTrackingStarted()
        }
    }

    fun addCameraListener(listener: CameraListener) {
        map.addCameraListener(listener)
    }

    fun moveWithAnimation(to: CameraPosition, animation: Animation) {
        map.move(to, animation, null)
    }

    fun removeCameraListener(listener: CameraListener) {
        map.removeCameraListener(listener)
    }

    enum class TrackStyle {
        None,
        Point,
        Box,
        FromUserTo
    }

    /**
     * Every camera move re-sends the current tracking state, regardless of update reason or
     * whether the move finished.
     */
    override fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, updateReason: CameraUpdateReason, finished: Boolean) {
        updateLocationTracking()
    }

    override fun onLocationChanged(location: Location) {

    }

    companion object {
        private const val DEFAULT_ZOOM_LEVEL = 12.5f
        private const val DEFAULT_ZOOM_OUT = 3.87f
        internal val DEFAULT_LOCATION = LastLocationPreferenceStorage.DEFAULT_LOCATION
    }
}
