/*
 * Compound button that inflates a payment layout into itself and drives its child views through
 * properties. style picks the inner container's background and the text color of three labels. sum
 * and totalSumText set and show or hide the cost labels. title and iconDrawable fill the title
 * label and icon. Click listener, clickable and enabled state are passed on to the inner
 * container. Disabling shows the default look and hides both costs, and enabling reapplies the
 * current style.
 */
package ru.elranor.android.sdk.navigator.view.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import colors.resolveColor
import compat.resolveDrawable
import metrics.Dimens
import drawables.DrawableAnchor
import drawables.PlusBackgroundDrawable
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

class PaymentButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * The initializer sets the backing field without running the setter. The layout's own
     * background stays until style is assigned.
     */
    var style: ButtonStyle = ButtonStyle.DefaultStyle
        set(value) {
            field = value
            findViewById<ConstraintLayout>(R.id.tankerContainerBtn).background = when (value) {
                is ButtonStyle.ColoredStyle -> coloredBackground
                is ButtonStyle.PlusStyle -> plusBackground
                is ButtonStyle.DefaultStyle -> defaultBackground
            }
            when (value) {
                is ButtonStyle.ColoredStyle -> {
                    texts.forEach {
                        it.setTextColor(Color.BLACK)
                    }
                }
                is ButtonStyle.PlusStyle -> {
                    texts.forEach {
                        it.setTextColor(Color.WHITE)
                    }
                }
                is ButtonStyle.DefaultStyle -> {
                    ContextCompat.getColor(context, R.color.tanker_button_default_link_text).run {
                        texts.forEach {
                            it.setTextColor(this)
                        }
                    }
                }
            }
        }

    /**
     * Only null hides the cost label here, while setEnabled hides it for blank values as well.
     */
    var sum: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tankerPaymentCostTv).apply {
                if (value != null) {
                    text = value
                    show()
                } else {
                    hide()
                }
            }
        }

    /**
     * Null or blank text hides the crossed-out total label.
     */
    var totalSumText: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tankerPaymentCostTotalTv).apply {
                if (value.isNullOrBlank()) {
                    hide()
                } else {
                    text = value
                    show()
                }
            }
        }

    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tankerConfirmTv).run {
                text = value
            }
        }

    var iconDrawable: Drawable? = null
        set(value) {
            field = value
            findViewById<ImageView>(R.id.iconIv).run {
                setImageDrawable(value)
                // The icon is hidden when no drawable is given.
                showIf(value != null)
            }
        }

    /**
     * Created on first use, after init has inflated the layout, so findViewById finds the
     * container it is anchored to. The corner value is 16 density units.
     */
    private val plusBackground by lazy {
        PlusBackgroundDrawable(
            16f * Dimens.density,
            DrawableAnchor.ViewAnchor(findViewById(R.id.tankerContainerBtn))
        )
    }

    private val defaultBackground by lazy { context.resolveDrawable(R.drawable.tanker_button_dark) }
    private val coloredBackground by lazy { context.resolveDrawable(R.drawable.tanker_button_default_green) }
    /**
     * The title, cost and total labels, whose colors and enabled state are set together by style
     * and setEnabled.
     */
    private val texts by lazy {
        listOf(
            findViewById<TextView>(R.id.tankerConfirmTv),
            findViewById(R.id.tankerPaymentCostTv),
            findViewById(R.id.tankerPaymentCostTotalTv)
        )
    }

    init {
        View.inflate(context, R.layout.tanker_button_payment, this).apply {
            findViewById<TextView>(R.id.tankerPaymentCostTotalTv).apply {
                // Adds strike-through to the existing paint flags of the total label.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            findViewById<ImageView>(R.id.iconIv).apply {
                // Tints the icon with the inverted text color.
                setColorFilter(context.resolveColor(R.color.tanker_textColorInvertAlpha100))
            }
        }
    }

    /**
     * Keeps the inner container's clickability in step with this view's.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        findViewById<ConstraintLayout>(R.id.tankerContainerBtn)
            .isClickable = clickable
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (enabled) {
            // Assigning style to itself reruns its setter, restoring the style's background and
            // text colors after a disable.
            style = style
        } else {
            findViewById<ConstraintLayout>(R.id.tankerContainerBtn).background = defaultBackground
            ContextCompat.getColor(context, R.color.tanker_button_default_link_text).run {
                texts.forEach {
                    it.setTextColor(this)
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.tankerContainerBtn).isEnabled = enabled
        // Visibility is recomputed from the stored values, so a blank sum is hidden here even
        // though the sum setter would show it.
        findViewById<TextView>(R.id.tankerPaymentCostTv).showIf(enabled && !sum.isNullOrBlank())
        findViewById<TextView>(R.id.tankerPaymentCostTotalTv).showIf(enabled && !totalSumText.isNullOrBlank())

        texts.forEach {
            it.isEnabled = enabled
        }
    }

    /**
     * The listener goes to the inner container instead of this view, and super is not called, so
     * this FrameLayout itself gets no click listener.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<ConstraintLayout>(R.id.tankerContainerBtn)
            .setOnClickListener(listener)
    }

    /**
     * The style setter's when expressions must cover each subtype, so a new style needs a
     * background and a text color there.
     */
    sealed class ButtonStyle {
        object DefaultStyle : ButtonStyle()
        object ColoredStyle : ButtonStyle()
        object PlusStyle : ButtonStyle()
    }

}
