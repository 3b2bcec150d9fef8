package animations

import android.view.View
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

/** Plays the view animation [anim] on this view once. */
fun View.playAnimation(@AnimRes anim: Int) = startAnimation(AnimationUtils.loadAnimation(context, anim))
