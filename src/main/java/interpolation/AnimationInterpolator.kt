package interpolation

import android.view.animation.AccelerateDecelerateInterpolator

/** Starts and ends an animation slowly. */
class AnimationInterpolator : AccelerateDecelerateInterpolator()
