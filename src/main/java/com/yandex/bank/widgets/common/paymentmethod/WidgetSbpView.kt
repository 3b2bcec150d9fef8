/*
 * A LinearLayout that inflates its layout resource as one nested child, looks up two required text
 * views in it and builds a binding from them once, in the constructor.
 */
package com.yandex.bank.widgets.common.paymentmethod

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import bindings.WidgetSbpBinding
import ru.yandex.mobile.gasstations.R
import views.ViewUtils

class WidgetSbpView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    /**
     * Assigned only in init, so callers can reach the inflated root and both text views as soon as
     * construction finishes.
     */
    val binding: WidgetSbpBinding

    init {
        // Inflating with attachToRoot false and then calling addView makes the layout root a
        // single child nested inside this view instead of merging it in.
        val view = LayoutInflater.from(context).inflate(R.layout.bank_sdk_widget_sbp_layout, this, false)
        addView(view)
        // Every child view of the layout is required
        val primaryText = ViewUtils.findChildViewById(view, R.id.widget_sbp_text_primary) as AppCompatTextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.widget_sbp_text_primary))
            )
        val secondaryText = ViewUtils.findChildViewById(view, R.id.widget_sbp_text_secondary) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.widget_sbp_text_secondary))
            )
        // The cast needs the layout's root to be a LinearLayout; any other root type fails with a
        // ClassCastException during construction.
        binding = WidgetSbpBinding(view as LinearLayout, primaryText, secondaryText)
    }
}
