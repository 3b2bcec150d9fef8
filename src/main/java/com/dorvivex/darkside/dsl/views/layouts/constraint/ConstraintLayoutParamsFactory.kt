/*
 * Turns a width and height into ConstraintLayout layout params, usable as a plain two-Int
 * function.
 */
package com.dorvivex.darkside.dsl.views.layouts.constraint

import androidx.constraintlayout.widget.ConstraintLayout

private object ConstraintLayoutParamsFactory : (Int, Int) -> ConstraintLayout.LayoutParams {
    override fun invoke(w: Int, h: Int) = ConstraintLayout.LayoutParams(w, h)
}
