package com.yandex.dsl.views.layouts.constraint

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet

/** Fills [set] view by view: `view { width = 0; addConstraints((Side.TOP to Side.TOP) linkTo other) }`. */
class ConstraintSetBuilder(val set: ConstraintSet) {
    enum class Side(val id: Int) {
        LEFT(ConstraintSet.LEFT), RIGHT(ConstraintSet.RIGHT), TOP(ConstraintSet.TOP), BOTTOM(ConstraintSet.BOTTOM),
        BASELINE(ConstraintSet.BASELINE), START(ConstraintSet.START), END(ConstraintSet.END)
    }

    /** Side [from] of view [viewId] linked to side [to] of view [targetId] (0: the parent), [margin] px apart. */
    class Link(val viewId: Int, val from: Side, val to: Side, val targetId: Int, val margin: Int = 0)

    /** The sizes and links of the view [id]. */
    inner class ViewConstraints(val id: Int) {
        var width = 0
            set(value) { field = value; set.constrainWidth(id, value) }
        var height = 0
            set(value) { field = value; set.constrainHeight(id, value) }
        var size = 0
            set(value) { field = value; width = value; height = value }

        infix fun Pair<Side, Side>.linkTo(view: View) = Link(id, first, second, view.id)

        infix fun Link.offset(margin: Int) = Link(viewId, from, to, targetId, margin)

        fun addConstraints(vararg links: Link) = links.forEach { set.connect(it.viewId, it.from.id, it.targetId, it.to.id, it.margin) }
    }

    operator fun View.invoke(block: ViewConstraints.() -> Unit) = ViewConstraints(id).block()
}
