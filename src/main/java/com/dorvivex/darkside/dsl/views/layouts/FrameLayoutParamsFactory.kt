/*
 * Turns a width and height into FrameLayout layout params, usable as a function.
 */
package com.dorvivex.darkside.dsl.views.layouts

import android.widget.FrameLayout

private object FrameLayoutParamsFactory : (Int, Int) -> FrameLayout.LayoutParams {
    override fun invoke(w: Int, h: Int) = FrameLayout.LayoutParams(w, h)
}
