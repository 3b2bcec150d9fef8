/*
 * Label made of a background, an optional arrow, an icon and a title. It is configured from
 * LabelViewAttrs in the constructor and through setters afterwards. Views come from an inflated
 * layout and are looked up through findCachedView, which caches them by id. Unset attributes are
 * detected by zero, blank or transparent defaults, leaving the layout's own values in place.
 */
package ru.elranor.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import resources.ColorResolver
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

/**
 * These constants are indexes into R.styleable.LabelViewAttrs. Index 2 is read as ICON_VALUE + 1,
 * and index 6 is used directly.
 */
private const val ARROW_VALUE = 0
private const val ICON_VALUE = 1
private const val ICON_FILTER_VALUE = 3
private const val TEXT_VALUE = 4
private const val TEXT_COLOR_VALUE = 5
/**
 * Used when the background attribute at index 6 is absent.
 */
private const val BACKGROUND_DEFAULT_VALUE =  R.drawable.tanker_background_insurance

open class TankerLabelView : FrameLayout {

    /**
     * Property initializers such as viewCache run before this constructor body, so findCachedView
     * is usable here.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        View.inflate(context, R.layout.tanker_view_label, this);
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.LabelViewAttrs, 0, 0
        ).apply {
            try {

                getResourceId(6, BACKGROUND_DEFAULT_VALUE).run {
                    // At this point the view has no parent yet, so rootView resolves to the label
                    // itself.
                    rootView.background = ColorResolver.getDrawable(context, this)
                }

                // The arrow is shown unless the attribute is explicitly false.
                findCachedView<AppCompatImageView>(R.id.tankerArrowIv).setVisible(
                    getBoolean(ARROW_VALUE, true)
                )

                getResourceId(TEXT_COLOR_VALUE, 0).takeIf { it > 0 }?.run {
                    findCachedView<TextView>(R.id.tankerTitleTv).setTextColor(ColorResolver.getColor(context, this))
                }

                getResourceId(ICON_VALUE, 0).takeIf { it > 0 }?.let {
                    findCachedView<AppCompatImageView>(R.id.tankerIconIv).setImageDrawable(
                        ColorResolver.getDrawable(context, it)
                    )
                }

                getColor(ICON_FILTER_VALUE, 0).takeIf { it != Color.TRANSPARENT }?.let {
                    findCachedView<AppCompatImageView>(R.id.tankerIconIv).setColorFilter(it)
                }

                getString(TEXT_VALUE)?.takeIf { it.isNotBlank() }?.let {
                    findCachedView<TextView>(R.id.tankerTitleTv).text = it
                }

                // Index 2 is the icon size, applied to both sides; for example, 24.0 px gives a 24
                // by 24 icon. A value of 0, or no value, keeps the layout size.
                getDimension(ICON_VALUE + 1, 0f).takeIf { it > 0 }?.let {
                    with(findCachedView<AppCompatImageView>(R.id.tankerIconIv)) {
                        with(layoutParams) {
                            height = it.toInt()
                            width = it.toInt()
                        }
                    }
                }
            } finally {
                recycle()
            }
        }
    }

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * The setter writes straight to the title view. The initial empty value is never pushed there,
     * so the layout or XML text stays until title is assigned.
     */
    var title: String = ""
        set(value) {
            field = value
            findCachedView<TextView>(R.id.tankerTitleTv).text = value
        }

    /**
     * As with title, the default is not applied on construction; the arrow is tinted only when a
     * value is assigned.
     */
    var arrowColor: Int =
        ColorResolver.getColor(context, R.color.tanker_white)
        set(value) {
            field = value
            findCachedView<AppCompatImageView>(R.id.tankerArrowIv).run {
                // mutate() gives this view its own drawable state, so the tint does not spread to
                // other views sharing the same drawable.
                drawable.mutate().apply {
                    setTint(value)
                }.run {
                    setImageDrawable(this)
                }
            }
        }

    /**
     * Sets this view's own background. The constructor, by contrast, sets it through rootView.
     */
    fun setBackgroundRes(@DrawableRes resId: Int) {
        background = ColorResolver.getDrawable(context, resId)
    }

    fun setLabelImageRes(@DrawableRes resId: Int) =
        findCachedView<AppCompatImageView>(R.id.tankerIconIv).setImageDrawable(
            ColorResolver.getDrawable(context, resId)
        )

    fun setTextColor(@ColorRes resId: Int) =
        findCachedView<TextView>(R.id.tankerTitleTv).setTextColor(ColorResolver.getColor(context, resId))

    // Найденные view запоминаются по id, чтобы не искать их повторно
    open fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
