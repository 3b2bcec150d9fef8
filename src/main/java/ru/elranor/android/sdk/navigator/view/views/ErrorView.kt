/*
 * Shows an error message with an optional retry button, in one of two layouts chosen from XML
 * attributes. The first styled attribute picks the layout: 0 gives the top layout, and anything
 * else, including the default 1, gives the centered one. The second attribute, when positive, sets
 * the message size in pixels. Setting a message makes the view visible, and the retry button is
 * shown only while a callback is set.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import clicks.throttleFirstClick
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.visible
import ru.yandex.mobile.gasstations.R
import styleable.StyleableAttrs

class ErrorView : FrameLayout {

    /**
     * The lazy lookups resolve only after the constructor has inflated the layout, so their ids
     * must exist in both layouts.
     */
    private val errorTv by lazy { findViewById<TextView>(R.id.errorTv) }
    private val retryBtn by lazy { findViewById<View>(R.id.retryBtn) }

    var onRetryClick: (() -> Unit)? = null
        set(value) {
            field = value
            retryBtn.visible(value != null)
        }

    var message: String? = null
        set(value) {
            field = value
            errorTv.text = value
            show()
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.theme.obtainStyledAttributes(attrs, StyleableAttrs.errorView, 0, 0).run {
            try {
                // For example, an attribute value of 0 inflates tanker_view_error_top.
                val layout = if (getInt(0, 1) == 0) {
                    R.layout.tanker_view_error_top
                } else {
                    R.layout.tanker_view_error_center
                }

                inflate(context, layout, this@ErrorView)

                val titleTextSize = getDimension(1, 0f)
                if (titleTextSize > 0) {
                    errorTv.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        titleTextSize
                    )
                }
            } finally {
                // Recycling sits in finally so that the typed array is released even if inflation
                // throws.
                recycle()
            }
        }

        retryBtn.throttleFirstClick {
            onRetryClick?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        // Clearing the callback hides the retry button and drops the callback's reference once the
        // view leaves the window.
        onRetryClick = null
        super.onDetachedFromWindow()
    }
}
