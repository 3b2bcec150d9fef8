/*
 * A two-option switch between accumulating and spending, drawn as two labels with a slider that
 * moves under the chosen one. Clicks go through switchState, which animates the slider, stores the
 * new State in savedState, redraws both labels and then notifies onStateChanged. updateTexts
 * builds each label from storeAmount or spendAmount: a positive amount gives the label, a tinted
 * plus icon and a bold number, and anything else gives a plain empty-balance string. After attach,
 * the saved State is replayed so the switch shows the option it last held.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import click.setOnSafeClickListener
import metrics.Dimens
import kotlinx.android.synthetic.main.tanker_view_plus_switcher.view.containerView
import kotlinx.android.synthetic.main.tanker_view_plus_switcher.view.slider
import kotlinx.android.synthetic.main.tanker_view_plus_switcher.view.spendTv
import kotlinx.android.synthetic.main.tanker_view_plus_switcher.view.storeTv
import locale.isRtl
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.utils.extensions.getString
import ru.yandex.mobile.gasstations.R

class PlusSwitcherView(
    context: Context,
    attrs: AttributeSet?
) : BaseEditView(context, attrs) {

    /**
     * These colors are used by the icon tints below and by the text color spans, so the icon
     * initializers must stay after these lines.
     */
    private val colorActive by lazy { ColorResolver.getColor(context, R.color.tanker_text_primary) }
    private val colorInactive by lazy { ColorResolver.getColor(context, R.color.tanker_textColorAlpha40) }

    /**
     * Starts at Accumulate with the slider at translation 0, and changes only through
     * setCurrentState.
     */
    var state: State = State.Accumulate
        private set

    var onStateChanged : (State) -> Unit = {}

    /**
     * Assigning either amount does not redraw, so call updateTexts afterwards. A value of 0 or
     * less shows the empty text, and for spendAmount it also makes the spend label ignore clicks.
     */
    var storeAmount = 0

    var spendAmount = 0

    /**
     * Both icons are 12dp squares, for example 24px at density 2, each tinted to match its text
     * color.
     */
    private val activeIcon = ColorResolver.getDrawable(context, R.drawable.tanker_ic_plus)!!.apply {
        val size = (12 * Dimens.density).toInt()
        setTint(colorActive)
        setBounds(0, 0, size, size)
    }

    private val inactiveIcon = ColorResolver.getDrawable(context, R.drawable.tanker_ic_plus)!!.apply {
        val size = (12 * Dimens.density).toInt()
        setTint(colorInactive)
        setBounds(0, 0, size, size)
    }

    init {
        inflate(context, R.layout.tanker_view_plus_switcher, this)

        applyTextStyle(storeTv)
        storeTv.setOnSafeClickListener {
            switchState(State.Accumulate)
        }

        spendTv.setOnSafeClickListener {
            if(spendAmount > 0) {
                switchState(State.Spend)
            }
        }
    }

    private var animator: ObjectAnimator? = null

    /**
     * The restored State is posted rather than applied at once because animateSlider reads
     * containerView's measured width. If the restored value equals the current state, switchState
     * does nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        (savedState.get("KEY_STATE") as? State)?.let { post { switchState(it) } }
    }

    private fun animateSlider(state: State) {
        val translation = when (state) {
            State.Spend -> {
                // Half the inner width: a container measured at 400px with 16px padding on each
                // side gives 368 / 2 = 184px. Accumulate goes back to 0.
                val width = containerView.measuredWidth - containerView.paddingStart - containerView.paddingEnd
                (width / 2).toFloat()
            }
            State.Accumulate -> 0f
        }
        // The animator is kept so that switchState can refuse new switches while this one is still
        // running.
        animator = ObjectAnimator.ofFloat(slider, View.TRANSLATION_X, translation).apply {
            start()
        }
    }

    /**
     * The state is saved under the key that onAttachedToWindow reads, and both label colors are
     * then refreshed to follow it.
     */
    private fun setCurrentState(value: State) {
        state = value
        savedState.put("KEY_STATE", value)
        updateTexts()
    }

    // Label, plus icon in the gap after it, then the bold amount.
    private fun buildAmountText(text : String,
                                amount: Int,
                                isActive: Boolean): CharSequence =
        SpannableStringBuilder("$text   ").apply {
            // For text "Spend" the builder holds "Spend" plus three spaces (length 8). The icon
            // covers the middle space at 6..7, which leaves one space on each side. RTL layouts
            // use center alignment.
            setSpan(
                ImageSpan(
                    if (isActive) activeIcon else inactiveIcon,
                    if (isRtl()) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE
                ),
                text.length + 1,
                text.length + 2,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val amountText = amount.toString()
            append(amountText)
            // Only the appended digits are bold. In the example above, "120" takes 8..11.
            setSpan(StyleSpan(Typeface.BOLD), length - amountText.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(if (isActive) colorActive else colorInactive),
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

    private fun buildPlainText(text: String, isActive: Boolean): CharSequence =
        SpannableStringBuilder(text).apply {
            setSpan(
                ForegroundColorSpan(if (isActive) colorActive else colorInactive),
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

    /**
     * The spend label is restyled in both branches because it can switch between the amount form
     * and the empty form. The store label keeps the style it was given once in init.
     */
    fun updateTexts() {
        if (spendAmount > 0) {
            applyTextStyle(spendTv)
            spendTv.text =
                buildAmountText(getString(R.string.tanker_spend), spendAmount, state == State.Spend)
        } else {
            spendTv.setTextAppearance(R.style.TankerTextRegular)
            spendTv.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ColorResolver.getDimension(spendTv.context, R.dimen.tanker_basic_text_size)
            )
            spendTv.text =
                buildPlainText(getString(R.string.tanker_plus_balance_empty), state == State.Spend)
        }

        storeTv.text = if (storeAmount > 0) {
            buildAmountText(
                getString(R.string.tanker_accumulate),
                storeAmount,
                state == State.Accumulate
            )
        } else {
            buildPlainText(getString(R.string.tanker_accumulate_empty), state == State.Accumulate)
        }
    }

    /**
     * A request is ignored if it repeats the current state or comes while the slider is still
     * moving. Listeners are called last, after the texts and savedState are updated.
     */
    private fun switchState(state: State) {
        if (this.state != state &&
            animator?.isRunning != true) {
            animateSlider(state)
            setCurrentState(state)

            onStateChanged(state)
        }
    }

    /**
     * Returns to Accumulate without calling onStateChanged and without the running-animation
     * check, and always starts a new slide to 0.
     */
    fun reset() {
        setCurrentState(State.Accumulate)
        animateSlider(state)
    }

    enum class State {
        Accumulate,
        Spend
    }

    companion object {
        /**
         * The appearance is applied first because it carries its own size, which the pixel size
         * from tanker_small_text_size then overrides.
         */
        fun applyTextStyle(view: TextView) {
            view.setTextAppearance(R.style.TankerTextMedium)
            view.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ColorResolver.getDimension(view.context, R.dimen.tanker_small_text_size)
            )
        }
    }
}
