package com.yandex.bank.widgets.common.chip

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import dimensions.dpi as dp

/** One chip of a [ChipListView]: a rounded label in the colours of its state. */
internal class ChipView(parent: ViewGroup) : AppCompatTextView(parent.context) {
    init {
        gravity = Gravity.CENTER
        setPadding(12.dp, 8.dp, 12.dp, 8.dp)
        isClickable = true
    }

    fun setColors(bgColor: Int, textColor: Int) {
        background = GradientDrawable().apply {
            cornerRadius = 16.dp.toFloat()
            setColor(bgColor)
        }
        setTextColor(textColor)
    }
}
