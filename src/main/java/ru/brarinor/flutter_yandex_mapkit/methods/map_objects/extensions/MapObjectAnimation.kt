/*
 * Provides animator listeners that move circles and placemarks along a straight latitude/longitude
 * line, plus an end listener that hands the animator to a callback. Each geometry listener holds
 * the start latitude, start longitude and target. On every animator tick it writes between(...) at
 * the animator's current value into the object's geometry. Circles keep whatever radius they have
 * at that tick.
 */
package ru.brarinor.flutter_yandex_mapkit.methods.map_objects.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.yandex.mapkit.geometry.Circle
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CircleMapObject
import com.yandex.mapkit.map.PlacemarkMapObject

/*
 * The animations of map objects: an animator runs from 0 to 1 and moves the object's point from
 * where it started to the target on the straight line between them.
 */

object AnimationDefaults {
    const val DEFAULT_DURATION = 300L
    /**
     * A single shared instance, used wherever this default is taken.
     */
    val INTERPOLATOR = AccelerateDecelerateInterpolator()
}

/**
 * Linear per coordinate: from (10, 20) to (20, 40) at fraction 0.5 this gives (15, 30). Longitude
 * is not wrapped at ±180.
 */
private fun between(latStart: Double, lonStart: Double, point: Point, fraction: Float) = Point(
    latStart + (point.latitude - latStart) * fraction,
    lonStart + (point.longitude - lonStart) * fraction,
)

/**
 * Constructor order is start latitude, target, start longitude; callers must pass them in that
 * order.
 */
class CircleGeometryUpdateListener(
    private val onSetZoom: CircleMapObject,
    private val latStart: Double,
    private val point: Point,
    private val lonStart: Double,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue must be a Float or the cast throws. The radius is read back from the
        // current geometry, so only the center moves.
        onSetZoom.geometry = Circle(between(latStart, lonStart, point, animation.animatedValue as Float), onSetZoom.geometry.radius)
    }
}

class PlacemarkGeometryUpdateListener(
    private val onSetZoom: PlacemarkMapObject,
    private val latStart: Double,
    private val point: Point,
    private val lonStart: Double,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Same interpolation as for circles, written straight into the placemark's point.
        onSetZoom.geometry = between(latStart, lonStart, point, animation.animatedValue as Float)
    }
}

/** Hands the animator to [finishListener] once it ends or is cancelled. */
class CircleAnimatorEndListener(
    private val finishListener: (ValueAnimator) -> Unit,
    private val animator: ValueAnimator,
) : AnimatorListenerAdapter() {
    /**
     * Passes the stored animator, not the animation argument, to finishListener.
     */
    override fun onAnimationEnd(animation: Animator) = finishListener(animator)
}

/**
 * Placemark animations reuse the circle end listener under these names.
 */
typealias PlacemarkAnimatorEndListener = CircleAnimatorEndListener

typealias PlacemarkGeometryAnimatorEndListener = CircleAnimatorEndListener
