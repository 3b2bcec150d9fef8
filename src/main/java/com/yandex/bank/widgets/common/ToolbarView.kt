/*
 * Builds a horizontal bar from a close button, a title and subtitle column that takes the
 * remaining width, and an end image. render keeps the last State, so the lambda overload can
 * change one field and show the rest unchanged; a null title or subtitle is hidden. The end image
 * stays hidden until setOnRightImageClickListener is called. The other setters change the close
 * button, the image's description and the bar's elevation independently of render.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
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

    /** The screen's [title] and [subtitle] beside the close button; none shown when null. */
    data class State(val title: Text? = null, val subtitle: Text? = null)

    private val titles = LinearLayout(context).apply { orientation = VERTICAL }

    private val title = TextView(context).apply { id = R.id.bank_sdk_toolbar_title }

    private val subtitle = TextView(context).apply { id = R.id.bank_sdk_toolbar_subtitle }

    /** The image at the end of the bar, shown once it has a click listener. */
    private val rightImage = ImageView(context).apply {
        id = R.id.bank_sdk_toolbar_right_image
        setImageResource(R.drawable.bank_sdk_ic_toolbar_info)
        // Hidden until a click listener is set; nothing in this class hides it again.
        isVisible = false
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(closeButton, LayoutParams(SIZE, SIZE))
        titles.addView(title)
        titles.addView(subtitle)
        // Zero width with weight 1 lets the titles fill the space between the two fixed-size
        // images.
        addView(titles, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightImage, LayoutParams(SIZE, SIZE))
    }

    /**
     * The last shown state, with both fields null at first. The update overload starts from it, so
     * render { copy(subtitle = x) } keeps the current title.
     */
    private var state = State()

    /** Shows the state [update] makes of the one shown. */
    fun render(update: State.() -> State) = render(state.update())

    fun render(state: State) {
        // Stored before drawing so the next update lambda builds on this state.
        this.state = state
        title.isVisible = state.title != null
        title.text = state.title?.toCharSequence(context)
        subtitle.isVisible = state.subtitle != null
        subtitle.text = state.subtitle?.toCharSequence(context)
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    fun setCloseButtonVisible(visible: Boolean) {
        closeButton.isVisible = visible
    }

    fun setOnRightImageClickListener(listener: () -> Unit) {
        rightImage.isVisible = true
        rightImage.setOnClickListener { listener() }
    }

    fun setRightImageContentDescription(description: CharSequence) {
        rightImage.contentDescription = description
    }

    /** The bar's edge (its shadow), while the content under it is scrolled. */
    fun setDividerVisible(visible: Boolean) {
        // Elevation makes the bar cast a shadow over the scrolled content; 0 removes it.
        elevation = if (visible) DIVIDER_ELEVATION else 0f
    }

    fun setCloseButtonTint(@AttrRes colorAttr: Int) {
        // Resolves the theme attribute to a colour in this context and tints the close icon with
        // it for every state.
        ImageViewCompat.setImageTintList(
            closeButton,
            ColorStateList.valueOf(ThemeUtils.resolveColor(context, colorAttr))
        )
    }

    private companion object {
        /**
         * Both sizes are raw pixels, because LayoutParams and elevation take pixels.
         */
        const val SIZE = 120
        const val DIVIDER_ELEVATION = 4f
    }
}
