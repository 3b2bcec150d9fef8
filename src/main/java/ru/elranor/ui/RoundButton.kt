/*
 * Builds a round button from an inflated layout made of a background frame, an icon and a title.
 * Styled attributes are applied once in the second init block, and setters change each part later.
 * All child lookups go through findCachedView, which keeps each found view by id. Clicks on the
 * whole widget go to the onClick callback, which is read at click time and cleared when the view
 * leaves the window.
 */
package ru.elranor.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import drawables.RoundedBackgroundDrawable
import resources.ColorResolver
import ru.elranor.utils.extensions.applyElevation
import ru.yandex.mobile.gasstations.R

/**
 * Виджет представляет круглую кнопку с фоном, иконкой, тенью и текстом
 */
class RoundButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * Filled lazily by findCachedView. It is declared above both init blocks because Kotlin runs
     * initializers and init blocks in source order, so it must exist before they use it.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    init {
        // Turning off clipping lets children such as the background frame draw outside their
        // bounds, for example the frame's elevation shadow.
        clipChildren = false
        clipToPadding = false
        View.inflate(context, R.layout.tanker_button_round, this)
        // The lambda reads onClick on every click, so a callback assigned after construction still
        // takes effect.
        setOnClickListener {
            onClick?.invoke()
        }
    }

    var onClick: (() -> Unit)? = null

    /**
     * After detach the callback is null, so a button that is detached and attached again needs
     * onClick set again.
     */
    override fun onDetachedFromWindow() = super.onDetachedFromWindow().also { onClick = null }

    init {

        // Attribute indexes come from the RoundButtonAttributes positions. A missing background
        // attribute yields a null drawable, which clears the frame's background.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.RoundButtonAttrs, 0, 0
        ).run {
            try {
                findCachedView<TextView>(R.id.titleTv).text = getString(
                    RoundButtonAttributes.TITLE.position
                )

                findCachedView<FrameLayout>(R.id.backgroundFrame).run {
                    background = getDrawable(RoundButtonAttributes.BACKGROUND_COLOR.position)
                }

                // Zero means no icon attribute, so the layout's own image stays.
                getResourceId(RoundButtonAttributes.ICON.position, 0).takeIf { it > 0 }
                    ?.let {
                        setIcon(it)
                    }

                // Transparent doubles as the unset value, so a fully transparent tint cannot be
                // applied from XML.
                getColor(RoundButtonAttributes.ICON_TINT.position, 0)
                    .takeIf { it != Color.TRANSPARENT }?.let {
                        findCachedView<AppCompatImageView>(R.id.imageView)
                            .setColorFilter(it)
                    }

                // Falls back to the tanker_round_button_elevation dimension when no shadow
                // attribute is set.
                getDimension(
                    RoundButtonAttributes.SHADOW.position,
                    ColorResolver.getDimen(context, R.dimen.tanker_round_button_elevation)
                ).apply {
                    findCachedView<FrameLayout>(R.id.backgroundFrame).applyElevation(this)
                }
            } finally {
                // Recycling in finally returns the TypedArray even if a lookup throws.
                recycle()
            }
        }
    }

    fun setBackgroundFrame(drawable: Drawable) {
        findCachedView<FrameLayout>(R.id.backgroundFrame).background = drawable
    }

    /**
     * Strings that Color.parseColor rejects leave the background unchanged. For example,
     * "#80FF0000" gives the frame a half-transparent red rounded background.
     */
    fun setBackgroundColor(color: String) {
        runCatching {
            Color.parseColor(color)
        }.getOrNull()?.let { colorBg ->
            findCachedView<FrameLayout>(R.id.backgroundFrame).background =
                RoundedBackgroundDrawable(context, colorBg, false)
        }
    }

    fun setTitle(@StringRes resourceId: Int) {
        findCachedView<TextView>(R.id.titleTv).setText(resourceId)
    }

    fun setTitle(title: String) {
        findCachedView<TextView>(R.id.titleTv).text = title
    }

    fun setIcon(@DrawableRes iconResId: Int) {
        findCachedView<AppCompatImageView>(R.id.imageView).setImageResource(iconResId)
    }

    /**
     * Takes a color resource id and resolves it through ColorResolver. The XML tint attribute, by
     * contrast, is read as a color value.
     */
    fun setIconTint(colorRes: Int) {
        findCachedView<ImageView>(R.id.imageView).setColorFilter(
            ColorResolver.getColor(
                context,
                colorRes
            )
        )
    }

    /**
     * Sets the inner frame's background, not this FrameLayout's.
     */
    fun setBackground(@DrawableRes backgroundRes: Int) {
        findCachedView<FrameLayout>(R.id.backgroundFrame).background =
            ColorResolver.getDrawable(context, backgroundRes)
    }

    /**
     * position is the index into R.styleable.RoundButtonAttrs, not the enum order; for example,
     * ICON_TINT reads index 0.
     */
    private enum class RoundButtonAttributes(
        val position: Int
    ) {
        BACKGROUND_COLOR(1),
        ICON(3),
        ICON_TINT(0),
        SHADOW(2),
        TITLE(4),
    }

    // Найденные view запоминаются по id, чтобы не искать их повторно
    fun <T : View> findCachedView(id: Int): T {
        // Only found views are cached, so a missing id is searched again on every call. The cast
        // is unchecked, so a wrong type parameter is not caught here but where the result is used.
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
