package com.dorvivex.darkside.dsl.views.layouts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/** A horizontal LinearLayout whose children are added and set up with `child { ... }`. */
open class HorizontalLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = HORIZONTAL
    }

    fun createLayoutParams(width: Int, height: Int): ViewGroup.LayoutParams = LayoutParams(width, height)

    /** Adds this view to the layout, then runs [init] on it. */
    operator fun <V : View> V.invoke(init: V.() -> Unit): V {
        addView(this)
        init()
        return this
    }
}
