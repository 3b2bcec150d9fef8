package animations

import com.yandex.mapkit.Animation

/** The map camera's animations: a short smooth move, and a slower one back to a saved position. */
object AnimationPresets {
    val smooth = Animation(Animation.Type.SMOOTH, 0.3f)
    val restore = Animation(Animation.Type.SMOOTH, 0.5f)
}
