package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.yandex.mapkit.Animation
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import kotlin.math.ceil

/**
 * Draws a route's line from its start to its end as progress goes from 0 to 1, then shows its
 * label. [owner] is the layer the line belongs to.
 */
class AnimationStep(
    private val polyline: PolylineMapObject,
    private val placemark: PlacemarkMapObject?,
    @Suppress("unused") private val owner: Any,
) {
    private val points = polyline.geometry.points.toList()

    /** This step's share of the whole animation. */
    val weight: Double = 1.0

    fun update(progress: Float) {
        if (!polyline.isValid) return
        val count = ceil(progress * points.size).toInt().coerceIn(2, points.size)
        polyline.geometry = Polyline(points.take(count))
        if (progress >= 1f) placemark?.takeIf { it.isValid }?.isVisible = true
    }

    /** Steps played one after another. */
    class Sequence(val steps: List<AnimationStep>) {
        val duration: Long = STEP_DURATION_MS * steps.size
    }

    private companion object {
        const val STEP_DURATION_MS = 500L
    }
}

/** Hands the animator's progress to the sequence's steps, each over its share of [totalWeight]. */
class AnimationUpdateListener(
    private val sequence: AnimationStep.Sequence,
    @Suppress("unused") private val animator: ValueAnimator,
    private val totalWeight: Double,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        var start = 0.0
        val progress = (animation.animatedValue as Float) * totalWeight
        sequence.steps.forEach { step ->
            step.update(((progress - start) / step.weight).coerceIn(0.0, 1.0).toFloat())
            start += step.weight
        }
    }
}

class AnimationEndListener(private val complete: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) = complete()
}

object FadeAnimation {
    val animation = Animation(Animation.Type.SMOOTH, 0.2f)
}
