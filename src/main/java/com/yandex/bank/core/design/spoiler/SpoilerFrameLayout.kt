package com.yandex.bank.core.design.spoiler

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A container whose content a tap hides (kept in place, invisible) and a second tap shows again. */
class SpoilerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isHidden: Boolean = false
        set(value) {
            field = value
            for (i in 0 until childCount) getChildAt(i).visibility = if (value) View.INVISIBLE else View.VISIBLE
        }

    init {
        setOnClickListener { isHidden = !isHidden }
    }
}
