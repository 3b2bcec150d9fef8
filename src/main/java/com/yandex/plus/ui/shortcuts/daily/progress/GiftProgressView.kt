/*
 * Shows progress text in a view whose height comes from a dimension resource and whose width is
 * the size carried by the parent's measure spec. The constructor sets the text style: 14 sp, a
 * medium font family resolved through the theme, and start, vertically centered gravity. It also
 * uses a dimension resource as the start padding and creates the sequencer, which
 * onDetachedFromWindow requires to be non-null.
 */
package com.yandex.plus.ui.shortcuts.daily.progress

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.impl.utils.executor.e
import dimens.DimensionUtils2
import fonts.ResourceLoader
import java.util.Objects
import ru.yandex.mobile.gasstations.R

internal class GiftProgressView : AppCompatTextView {

    private val contentHeight = DimensionUtils2.resolveDimension(
        this,
        R.dimen.plus_sdk_panel_daily_gift_progress_content_height
    )
    private var sequencer: e

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) : super(context, attrs, defStyle) {
        DimensionUtils2.resolveDimension(
            this,
            R.dimen.plus_sdk_panel_daily_gift_progress_corner_radius
        )
        val scoreMarginStart = DimensionUtils2.resolveDimension(
            this,
            R.dimen.plus_sdk_panel_daily_gift_progress_score_margin_start
        )
        GradientDrawable()
        setTextSize(14f)
        val value = TypedValue()
        // Resolves the theme attribute to a font resource id, following references because
        // resolveRefs is true.
        context.theme.resolveAttribute(R.attr.plus_sdk_fontFamily_medium, value, true)
        setTypeface(
            ResourceLoader.loadTypeface(
                context,
                value.resourceId
            )
        )
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setPaddingRelative(scoreMarginStart, paddingTop, paddingEnd, paddingBottom)
        sequencer = e()
    }

    override fun onDetachedFromWindow() {
        Objects.requireNonNull(sequencer)
        super.onDetachedFromWindow()
    }

    /**
     * Skips the TextView measuring pass: a width spec of AT_MOST 500 px gives a width of 500 and a
     * height of contentHeight, whatever the height spec says.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), contentHeight)
    }

}
