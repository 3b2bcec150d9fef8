package viewutils

import android.view.View
import androidx.annotation.IdRes

/** What a container is asked for when its view is obtained; [empty] asks for the view as it is. */
class ViewRequest private constructor() {
    companion object {
        private val EMPTY = ViewRequest()

        fun empty() = EMPTY
    }
}

/** The view under [id], which the layout must hold. */
fun <T : View> View.requireView(@IdRes id: Int): T =
    requireNotNull(findViewById(id)) { "no view ${resources.getResourceEntryName(id)}" }
