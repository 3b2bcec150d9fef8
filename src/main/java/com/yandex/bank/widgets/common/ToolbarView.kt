package com.yandex.bank.widgets.common

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.widget.ImageViewCompat
import com.yandex.bank.core.design.theme.ThemeUtils
import ru.yandex.mobile.gasstations.R

/**
 * A screen's top bar with its close button.
 */
class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val closeButton = ImageView(context).apply {
        id = R.id.bank_sdk_toolbar_close
        setImageResource(R.drawable.bank_sdk_ic_close)
        contentDescription = context.getString(R.string.bank_sdk_toolbar_close)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(closeButton, LayoutParams(SIZE, SIZE))
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    fun setCloseButtonTint(@AttrRes colorAttr: Int) {
        ImageViewCompat.setImageTintList(
            closeButton,
            ColorStateList.valueOf(ThemeUtils.resolveColor(context, colorAttr))
        )
    }

    private companion object {
        const val SIZE = 120
    }
}
