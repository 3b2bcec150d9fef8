package viewext

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.viewbinding.ViewBinding

/** The context of the binding's root view. */
val ViewBinding.context: Context get() = root.context

/** Shakes the view sideways, as an entry that was refused. */
fun View.shake() {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, 16f, -16f, 8f, -8f, 0f).setDuration(300L).start()
}
