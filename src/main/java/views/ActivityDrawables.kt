package views

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

object ActivityDrawables {
    /** The lifecycle owner of the screen that shows [view]. */
    fun findLifecycleOwner(view: View): LifecycleOwner = checkNotNull(view.findViewTreeLifecycleOwner()) { "$view is not shown on a screen" }
}
