/*
 * Turns a width and height into LinearLayout layout params, usable as a function.
 */
package com.dorvivex.darkside.dsl.views.layouts

import android.widget.LinearLayout

private object LinearLayoutParamsFactory : (Int, Int) -> LinearLayout.LayoutParams {
    override fun invoke(w: Int, h: Int) = LinearLayout.LayoutParams(w, h)
}
