/*
 * A row inflated from its own layout whose title is set once, from the first entry of a styled
 * attribute set, while its description is read and written at runtime through descriptionText.
 */
package com.yandex.plus.home.webview.serviceinfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import binding.ViewBindingDelegate
import attrs.ActivityDrawables
import ru.yandex.mobile.gasstations.R
import viewutils.inflateLayout

/**
 * The AttributeSet is non-null, so the row is built from XML or from an explicitly supplied
 * attribute set.
 */
internal class ServiceCommonItem(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet, 0, 0) {

    private val titleView: TextView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.service_info_title) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val descriptionView: TextView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.service_info_description) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    init {
        inflateLayout(R.layout.plus_sdk_service_info_common_item)
        // No default style is applied; index 0 is the first attribute in
        // ActivityDrawables.serviceCommonItemAttrs, and getText returns null when it is absent,
        // leaving the title empty.
        val styledAttrs = context.obtainStyledAttributes(attributeSet, ActivityDrawables.serviceCommonItemAttrs, 0, 0)
        val title = styledAttrs.getText(0)
        titleView.text = title
        // The TypedArray is released here and must not be read afterwards.
        styledAttrs.recycle()
    }

    /**
     * The getter returns a String copy of the shown text; the setter replaces it.
     */
    internal var descriptionText: String
        get() = descriptionView.text.toString()
        set(value) {
            descriptionView.text = value
        }
}
