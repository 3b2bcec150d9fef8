/*
 * Builds a loading screen: a vertical layout on the roundabout background color, with one progress
 * bar centered in it.
 */
package com.yandex.passport.internal.ui.common

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.dsl.views.layouts.verticalLayout
import com.yandex.passport.R
import com.yandex.passport.common.ui.view.fancyProgressBar
import d6.ViewScope
import d8.setBackgroundRes
import t5.dp

internal class LoadingUi(activity: Activity) :
    LayoutUi(activity) {

    /**
     * Held as a public property, so the bar can be reached outside layout; it is tinted with the
     * primary text color resource.
     */
    val progressBar = fancyProgressBar()
        .apply { setColorResource(R.color.passport_roundabout_text_primary) }

    override fun ViewScope.layout(): View = verticalLayout {
        orientation = LinearLayout.VERTICAL
        setBackgroundRes(R.color.passport_roundabout_background)
        // Combining both flags centers the bar both horizontally and vertically.
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        progressBar {
            layoutParams = generateLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                // These override the wrap-content sizes, so the bar is fixed at 50 by 50 dp.
                width = 50.dp
                height = 50.dp
            }
        }
    }
}
