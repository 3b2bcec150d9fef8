/*
 * Turns a width and height into CoordinatorLayout layout params, usable as a plain two-Int
 * function.
 */
package com.dorvivex.darkside.dsl.views.layouts

import androidx.coordinatorlayout.widget.CoordinatorLayout

private object CoordinatorLayoutParamsFactory : (Int, Int) -> CoordinatorLayout.LayoutParams {
    override fun invoke(w: Int, h: Int) = CoordinatorLayout.LayoutParams(w, h)
}
