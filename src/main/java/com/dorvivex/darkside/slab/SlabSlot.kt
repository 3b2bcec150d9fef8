package com.dorvivex.darkside.slab

import android.view.View
import android.view.ViewGroup

/** A place in a layout, held by [view], where a piece of UI goes. */
class SlabSlot<V : View>(val view: V) {

    private var current: Slab<*>? = null

    /** Shows [slab] in this slot in place of the one shown before, which is detached. */
    fun insert(slab: Slab<*>) {
        if (slab === current) return
        current?.onDetach()
        current = slab
        val group = view as ViewGroup
        group.removeAllViews()
        (slab.view.parent as? ViewGroup)?.removeView(slab.view)
        group.addView(slab.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
