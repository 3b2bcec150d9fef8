/*
 * Applies layout parameters and a background to a RecyclerView that is a child of a
 * VerticalLayout; it is a one-argument lambda taking the view.
 */
package com.yandex.messaging.ui.selectusers

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.VerticalLayout
import kotlin.jvm.internal.Lambda
import ru.yandex.mobile.gasstations.R

internal class RequestUserForActionListLayout(private val verticalLayout: VerticalLayout) :
    Lambda<Unit>(1), (RecyclerView) -> Unit {

    override fun invoke(view: RecyclerView) {
        // Params start as wrap_content and are then stretched to fill the layout.
        val params = verticalLayout.createLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The cast assumes createLayoutParams returns LinearLayout.LayoutParams; any other type
        // throws a ClassCastException.
        val linearParams = params as LinearLayout.LayoutParams
        linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        view.layoutParams = params

        // The background colour is resolved from a theme attribute rather than a fixed colour, so
        // it follows the current theme.
        ViewBindings.setBackgroundColorAttr(view, R.attr.messagingCommonBackgroundColor)
    }
}
