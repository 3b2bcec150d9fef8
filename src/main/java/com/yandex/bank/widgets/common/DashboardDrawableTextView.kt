/*
 * Shows a text with an optional icon at its start. Each setImage call replaces the start drawable
 * entirely.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import images.ImageModel

/** A dashboard title with its product's icon at the start. */
class DashboardDrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * Resolves the Text against this view's context and passes the result to the TextView's
     * CharSequence overload.
     */
    fun setText(text: Text) = setText(text.toCharSequence(context))

    fun setImage(image: ImageModel?) {
        // Only a resource-backed model gives an icon. A null or any other ImageModel kind maps to
        // 0, which clears the start drawable instead of keeping the old one.
        val resId = (image as? ImageModel.Resource)?.resId ?: 0
        setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
    }
}
