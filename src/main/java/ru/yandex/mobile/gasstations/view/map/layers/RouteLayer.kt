/*
 * Draws one driving route on a map as a polyline plus an optional time label placemark, both
 * created once in the constructor inside the given collection and reused for every route. show()
 * fills the polyline from the route's driving data using the current jam colouring, records the
 * route and its bounding box, and positions the label at the route's middle or end. With animation
 * it runs a ValueAnimator over a single AnimationStep; otherwise it fades the label in directly.
 * reset() hides both objects and clears the stored state, setTrafficEnabled swaps between the
 * theme palette and a muted one, and taps on either object go to onTapped.
 */
package ru.yandex.mobile.gasstations.view.map.layers

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PointF

import resources.ColorResolver

import com.yandex.mapkit.directions.driving.RouteHelper
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.navigation.JamStyle
import com.yandex.mapkit.navigation.JamType
import com.yandex.mapkit.navigation.JamTypeColor

import animation.AnimationEndListener
import animation.AnimationStep
import animation.AnimationUpdateListener
import animation.FadeAnimation

import icons.DurationIcon
import icons.LabelIcon

import formatting.formatTime

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.location.RouteProvider

/**
 * Both map objects are created only if the collection is valid at construction; otherwise they
 * stay null and the later methods skip them.
 */
class RouteLayer(
    private val context: Context,
    layer: MapObjectCollection,
    lineOutlineWidth: Float,
    lineWidth: Float
): MapObjectTapListener {

    /**
     * Styles shared by every instance; origin is the position given to objects while they are
     * hidden.
     */
    object RouteStyles {
        val origin = Point(0.0, 0.0)
        val vividJamStyle = JamStyle(listOf(
            JamTypeColor(JamType.FREE, Color.parseColor("#00ff00")),
            JamTypeColor(JamType.LIGHT, Color.parseColor("#ffff00")),
            JamTypeColor(JamType.HARD, Color.parseColor("#ff0000")),
            JamTypeColor(JamType.VERY_HARD, Color.parseColor("#a00000")),
            JamTypeColor(JamType.BLOCKED, Color.parseColor("#000000")),
            JamTypeColor(JamType.UNKNOWN, Color.parseColor("#909090")),
        ))
        val standardJamStyle = JamStyle(listOf(
            JamTypeColor(JamType.FREE, Color.parseColor("#00e500")),
            JamTypeColor(JamType.LIGHT, Color.parseColor("#ffd500")),
            JamTypeColor(JamType.HARD, Color.parseColor("#ff0000")),
            JamTypeColor(JamType.VERY_HARD, Color.parseColor("#a00000")),
            JamTypeColor(JamType.BLOCKED, Color.parseColor("#000000")),
            JamTypeColor(JamType.UNKNOWN, Color.parseColor("#909090")),
        ))
        val mutedJamStyle = JamStyle(listOf(
            JamTypeColor(JamType.FREE, Color.parseColor("#AEAEAE")),
            JamTypeColor(JamType.LIGHT, Color.parseColor("#545454")),
            JamTypeColor(JamType.HARD, Color.parseColor("#979797")),
            JamTypeColor(JamType.VERY_HARD, Color.parseColor("#3c3c3c")),
            JamTypeColor(JamType.BLOCKED, Color.parseColor("#000000")),
            JamTypeColor(JamType.UNKNOWN, Color.parseColor("#aeaeae")),
        ))
        /**
         * Anchors the icon near its bottom centre, so the tail rather than the middle of the pin
         * rests on the route end.
         */
        val pinIconStyle = IconStyle().apply {
            anchor = PointF(0.5f, 0.9f)
        }
    }

    enum class Label {
        None,
        Center,
        End
    }

    /**
     * Setting this re-layers both objects: the polyline sits 4 above the base and the placemark a
     * far larger offset above it, so the label draws over the line; for example, 2 gives the
     * polyline 6 and the placemark 1000002.
     */
    var zIndex: Float = 0F
        set(value) {
            field = value
            polyline?.zIndex = value + 4
            placemark?.zIndex = value + 1_000_000.0F
        }

    var onTapped: (RouteLayer) -> Unit = { }
    private var polyline: PolylineMapObject? = null
    private var placemark: PlacemarkMapObject? = null

    private var animator: ValueAnimator? = null

    var bounds: BoundingBox? = null
        private set
    var route: RouteProvider.Route? = null
        private set

    /**
     * Chosen once from the SDK theme at construction; a later theme change does not update it.
     */
    private var jamStyle: JamStyle
    var trafficEnabled = true
        private set


    /**
     * The placemark starts hidden at origin, and the polyline starts hidden with one palette
     * colour at index 0; both register this layer as their tap listener. Assigning zIndex last
     * applies the layering offsets to the freshly created objects.
     */
    init {
        jamStyle = if (TankerSdk.isDarkTheme) {
            RouteStyles.vividJamStyle
        } else {
            RouteStyles.standardJamStyle
        }
        if (layer.isValid) {
            placemark = layer.addPlacemark(RouteStyles.origin).apply {
                isVisible = false
                addTapListener(this@RouteLayer)
            }
            polyline = layer.addPolyline().apply {
                gradientLength = 20f
                isVisible = false
                isInnerOutlineEnabled = false
                outlineWidth = lineOutlineWidth
                strokeWidth = lineWidth
                setPaletteColor(0, ColorResolver.getColor(context, R.color.mapRouteDrivingColor))

                addTapListener(this@RouteLayer)
            }
        }
        zIndex = 0f
    }

    /**
     * Cancels any running show animation before hiding, so a pending animator cannot make the
     * objects visible again after the reset; the polyline geometry is replaced by a zero-length
     * line at origin.
     */
    fun reset() {
        bounds = null
        route = null
        animator?.cancel()
        animator = null
        polyline?.let { polyline ->
            if (polyline.isValid) {
                polyline.isVisible = false
                polyline.geometry = Polyline(listOf(RouteStyles.origin, RouteStyles.origin))
            }
        }
        placemark?.let { placemark ->
            if (placemark.isValid) {
                placemark.isVisible = false
            }
        }
    }

    /**
     * Returns early when the state is unchanged. Disabling recolours the polyline with the muted
     * palette and hides the label; enabling restores the theme palette and shows the label again.
     */
    fun setTrafficEnabled(enabled: Boolean) {
        if (this.trafficEnabled == enabled) return
        val jamStyle = if (enabled) this.jamStyle else RouteStyles.mutedJamStyle
        polyline?.let { polyline ->
            RouteHelper.applyJamStyle(polyline, jamStyle)
            polyline.strokeWidth = polyline.strokeWidth
        }
        placemark?.let { placemark ->
            if (placemark.isValid) placemark.isVisible = enabled
        }
        this.trafficEnabled = enabled
    }

    /**
     * The route is stored before any check, so route can be non-null even when nothing was drawn
     * because an object is missing or invalid or the geometry has fewer than two points.
     */
    fun show(
        label: Label,
        route: RouteProvider.Route,
        animated: Boolean,
        complete: () -> Unit = {}
    ) {
        this.route = route
        val placemark = this.placemark ?: return
        val polyline = this.polyline ?: return
        if (!placemark.isValid || !polyline.isValid) return
        if (route.geometry.points.size < 2) return
        // A label is prepared only for a positive route time and a label other than None;
        // hasPlacemark records whether the placemark was given an icon and a position.
        val hasPlacemark = if (route.time > 0) when (label) {
            Label.None -> false
            Label.Center -> {
                val points = route.geometry.points
                // With more than two points the middle index is taken, so 5 points give points[2];
                // with exactly two points their midpoint is computed, so (10,20) and (12,24) give
                // (11,22).
                val point = when {
                    points.size > 2 -> points[points.size / 2]
                    points.size == 2 -> {
                        val first = points[0]
                        val last = points[1]
                        Point(
                            (first.latitude + last.latitude) / 2.0,
                            (first.longitude + last.longitude) / 2.0
                        )
                    }
                    points.size == 1 -> points[0]
                    else -> null
                }
                point != null && placemark.run {
                    setIcon(DurationIcon(context, route.time))
                    geometry = point
                    true
                }
            }
            Label.End -> {
                val point = route.geometry.points.lastOrNull()
                // The formatted time is passed to LabelIcon twice, and the pin style places the
                // tail on the last point.
                point != null && placemark.run {
                    val time = formatTime(route.time.toLong())
                    setIcon(LabelIcon(time, context, time, hasTail = true))
                    setIconStyle(RouteStyles.pinIconStyle)
                    geometry = point
                    true
                }
            }
        } else false

        if (animated) {
            animator?.cancel()
            animator = null
        }

        // Redraws with the stored theme jam style; the bounds are read from the polyline geometry
        // after this update.
        RouteHelper.updatePolyline(polyline, route.drivingRoute, jamStyle, true)
        this.bounds = BoundingBoxHelper.getBounds(polyline.geometry)
        // The label stays hidden here and is revealed later, either by the animation step or by
        // the fade below.
        placemark.isVisible = false
        polyline.isVisible = true
        if (animated) {
            // The step receives the placemark only when it was labelled, so an unlabelled route
            // animates the line alone; the summed step weights are passed to the update listener
            // together with the sequence.
            val step = AnimationStep(
                polyline,
                if (hasPlacemark) placemark else null,
                this
            )
            animator?.cancel()
            val steps = listOf(step)
            val sequence = AnimationStep.Sequence(steps)
            animator = if (steps.isEmpty()) {
                complete()
                null
            } else {
                val totalWeight = steps.sumOf { it.weight }
                ValueAnimator.ofFloat(0f, 1f).apply {
                    setDuration(sequence.duration).addUpdateListener(AnimationUpdateListener(sequence, this, totalWeight))
                    addListener(AnimationEndListener(complete))
                    start()
                }
            }
        } else {
            if (hasPlacemark) {
                // complete runs only after this fade finishes; in the animated path,
                // AnimationEndListener calls it instead when the animator ends.
                placemark.setVisible(true, FadeAnimation.animation) { complete() }
            }
        }
    }

    /**
     * Returning true marks the tap as handled, whichever of the two objects was hit.
     */
    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        onTapped(this)
        return true
    }

}
