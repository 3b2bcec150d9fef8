/*
 * Produces the root ConstraintLayout: takes ui's layout, lets ui configure its constraints inside
 * applyConstraints, then passes the layout to ui.attach and returns it.
 */
package com.dorvivex.darkside.dsl.views.layouts.constraint

import androidx.constraintlayout.widget.ConstraintLayout
import constrainthelpers.applyConstraints

internal class ConstraintLayoutUiRootInit(private val ui: ConstraintLayoutUi) : () -> ConstraintLayout {
    override fun invoke(): ConstraintLayout {
        val r = ui.layout
        r.applyConstraints {
            ui.configure(this)
        }
        ui.attach(r)
        return r
    }
}
