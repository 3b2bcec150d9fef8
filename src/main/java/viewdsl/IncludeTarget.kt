package viewdsl

import android.view.View

/** A layout that takes each view built inside it as its child. */
interface IncludeTarget {
    fun include(view: View)
}
