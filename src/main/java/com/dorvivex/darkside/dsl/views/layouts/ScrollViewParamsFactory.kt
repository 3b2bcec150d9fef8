/*
 * Builds FrameLayout layout params for ScrollView children from a width and height.
 */
package com.dorvivex.darkside.dsl.views.layouts

import android.widget.FrameLayout

private object ScrollViewParamsFactory : (Int, Int) -> FrameLayout.LayoutParams {
    override fun invoke(w: Int, h: Int) = FrameLayout.LayoutParams(w, h)
}
