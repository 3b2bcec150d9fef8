/*
 * Factory lambda that turns a width and height into LinearLayout.LayoutParams.
 */
package com.yandex.dsl.views.layouts

import android.widget.LinearLayout

internal val RadioGroupBuilderLayoutParams = { width: Int, height: Int ->
    LinearLayout.LayoutParams(width, height)
}
