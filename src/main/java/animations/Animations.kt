package animations

import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/** Plays the view animation [anim] on this view once. */
fun View.playAnimation(@AnimRes anim: Int) = startAnimation(AnimationUtils.loadAnimation(context, anim))

/** Shakes the view with [anim], e.g. to show that its text refused the input. */
fun View.wiggle(@AnimRes anim: Int) = playAnimation(anim)
