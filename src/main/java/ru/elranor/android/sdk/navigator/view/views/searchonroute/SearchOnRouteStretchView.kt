/*
 * Rounded tile that inflates a layout with a title, subtitle and icon and sizes itself as a
 * multiple of a base cell. The width and height enums give the tile's size in cells, and onMeasure
 * turns them into pixels from the width the parent offers. The property setters write straight
 * into the inflated views, which works because init inflates the layout during construction.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import extensions.getDimen
import contextutils.getDrawableCompat
import ru.elranor.ui.uimode.TankerImageView
import ru.elranor.ui.uimode.TankerTextView
import ru.yandex.mobile.gasstations.R

public open class SearchOnRouteStretchView @JvmOverloads constructor(
    context: Context,
    private val width: StretchWidth,
    private val height: StretchHeight
) : FrameLayout(context) {

    private val spacing: Int by lazy { context.getDimen(R.dimen.tanker_basic_padding_8).toInt() }

    var title: String? = null
        set(value) {
            findViewById<TankerTextView>(R.id.tankerTitleTv).text = value
            field = value
        }

    var subtitle: String? = null
        set(value) {
            findViewById<TankerTextView>(R.id.tankerSubtitleTv).text = value
            field = value
        }

    var imageRes: Int = 0
        set(value) {
            // Zero is ignored, so the previous image and the stored value both stay as they were.
            if (value != 0) {
                field = value
                findViewById<TankerImageView>(R.id.iconIv).setImageResource(value)
            }
        }

    /**
     * Holds a dimension resource id, not a size; the setter resolves it to pixels before applying
     * it.
     */
    var titleSize: Int = R.dimen.tanker_medium_text_size
        set(value) {
            field = value
            findViewById<TankerTextView>(R.id.tankerTitleTv).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.getDimen(value)
            )
        }

    init {
        inflate(context, R.layout.tanker_view_tile, this)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.tankerMenuContainer)
            .background = context.getDrawableCompat(R.drawable.tanker_background_panel_round)
    }

    /**
     * Example: measured width 1000 and spacing 8 give a cell of (1000 - 16) / 3 = 328 using
     * integer division; W150 then gives 328 * 1.5 + 0.5 * 8 = 496, and H75 gives 328 * 0.75 = 246,
     * truncated by toInt.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A base tile is a third of the width left after two spacings
        val fourItemDimen = (measuredWidth - spacing * 2) / 3
        val w = fourItemDimen * width.value + (width.value - 1) * spacing
        val h = fourItemDimen * height.value
        setMeasuredDimension(w.toInt(), h.toInt())
        // The inflated root is measured to exactly the tile's computed size so its content fills
        // the tile.
        getChildAt(0)?.let { childView ->
            measureChild(
                childView,
                MeasureSpec.makeMeasureSpec(w.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h.toInt(), MeasureSpec.EXACTLY)
            )
        }
    }

    companion object StretchHeightFinder {
        /**
         * Matches a value exactly against the enum; any other height, e.g. 0.6, falls back to
         * H100.
         */
        public fun find(height: Double): StretchHeight {
            return StretchHeight.values().find { it.value == height } ?: StretchHeight.H100
        }
    }

    enum class StretchWidth(val value: Double) {
        W100(1.0), W150(1.5), W200(2.0), W300(3.0)
    }

    enum class StretchHeight(val value: Double) {
        H50(0.5), H75(0.75), H100(1.0), H150(1.5), H200(2.0)
    }
}
