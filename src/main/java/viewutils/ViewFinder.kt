package viewutils

import android.view.View
import android.view.ViewGroup

/** Finds a view among the children of a layout just inflated into a parent. */
object ViewFinder {
    fun findChildViewById(parent: ViewGroup, id: Int): View? = parent.findViewById(id)
}
