/*
 * Shows a two-option toggle between Accumulate and Spend by sliding a slider view horizontally and
 * recolouring both labels to mark the chosen option. Label taps go through transitionTo, which
 * skips repeats and taps made while a slide is running, starts the slide, stores the new state and
 * then calls onStateChanged. Each assignment to currentState saves the value under KEY_STATE and
 * rebuilds the labels, and onAttachedToWindow replays the saved value. Changing spendAmount or
 * accumulateAmount does not redraw anything, so callers call updateLabels afterwards.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import clicks.onClick
import dimens.DimenUtils
import platform.BuildVersion
import resources.getColorCompat
import resources.getDimen
import resources.getDrawableCompat
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.getString
import ru.yandex.mobile.gasstations.R

class PlusSwitcherView(
    context: Context,
    attrs: AttributeSet?
) : BaseView(context, attrs) {

    enum class State {
        Accumulate,
        Spend
    }

    /**
     * Resolved lazily, and first read in init when the icons are tinted.
     */
    private val colorActive by lazy {
        context.getColorCompat(R.color.tanker_text_primary)
    }
    private val colorInactive by lazy {
        context.getColorCompat(R.color.tanker_textColorAlpha40)
    }

    var onStateChanged: (State) -> Unit = {}
    /**
     * Each assignment, including the one in reset, persists the value and redraws both labels; the
     * initial Accumulate value does not go through the setter.
     */
    private var currentState: State = State.Accumulate
        set(value) {
            field = value
            savedState["KEY_STATE"] = field
            updateLabels()
        }
    /**
     * Holds the last slide started, which transitionTo checks to refuse new transitions while it
     * runs.
     */
    private var animator: ObjectAnimator? = null
    /**
     * Plain fields with no observers: a new amount shows only after the next updateLabels call or
     * state change.
     */
    var spendAmount: Int = 0
    var accumulateAmount: Int = 0
    private val activeIcon: Drawable
    private val inactiveIcon: Drawable

    init {
        View.inflate(context, R.layout.tanker_view_plus_switcher, this)
        // 12 dp converted to pixels and truncated; at density 2.0 each icon is 24 by 24 px.
        val iconWidth = (12 * DimenUtils.density).toInt()
        activeIcon =
            context.getDrawableCompat(R.drawable.tanker_ic_plus).apply {
                setTint(colorActive)
                setBounds(0, 0, iconWidth, iconWidth)
            }
        inactiveIcon =
            context.getDrawableCompat(R.drawable.tanker_ic_plus).apply {
                setTint(colorInactive)
                setBounds(0, 0, iconWidth, iconWidth)
            }
        findViewById<TextView>(R.id.storeTv).applySmallStyle()
        findViewById<TextView>(R.id.storeTv).onClick {
            transitionTo(State.Accumulate)
        }
        findViewById<TextView>(R.id.spendTv).onClick {
            // Spending can be chosen only with a positive spendAmount; with zero or less the tap
            // does nothing.
            if (spendAmount > 0) {
                transitionTo(State.Spend)
            }
        }
    }

    fun animateTo(target: State) {
        // The slider's target translation: for a 600 px container with 16 px padding on each side,
        // Spend gives (600 - 32) / 2 = 284 px, and Accumulate returns it to 0.
        val distance = when (target) {
            State.Spend -> {
                val container = findViewById<ConstraintLayout>(R.id.containerView)
                // Half of the container's inner width, in whole pixels
                ((container.measuredWidth - container.paddingStart - container.paddingEnd) / 2).toFloat()
            }
            State.Accumulate -> 0f
        }
        // With a single value, the animator starts from the slider's current translation, so a
        // slide that reverses partway continues from where the slider is.
        animator = ObjectAnimator.ofFloat(
                findViewById<View>(R.id.slider),
                View.TRANSLATION_X,
                distance
        ).apply { start() }
    }

    fun updateLabels() {
        // With a positive balance, the spend label uses the small style and shows the amount;
        // otherwise it uses the regular appearance and size and shows the empty-balance text.
        if (spendAmount > 0) {
            findViewById<TextView>(R.id.spendTv).applySmallStyle()
            findViewById<TextView>(R.id.spendTv).text = buildAmountText(
                    text = getString(R.string.tanker_spend),
                    amount = spendAmount,
                    isActive = currentState == State.Spend
            )
        } else {
            findViewById<TextView>(R.id.spendTv).apply {
                TextViewCompat.setTextAppearance(this, R.style.TankerTextRegular)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimen(R.dimen.tanker_basic_text_size))
            }
            findViewById<TextView>(R.id.spendTv).text = buildPlainText(
                    text = getString(R.string.tanker_plus_balance_empty),
                    isActive = currentState == State.Spend
            )
        }
        // The store label keeps the small style set in init, so only its text changes here.
        findViewById<TextView>(R.id.storeTv).text = if (accumulateAmount > 0) {
            buildAmountText(
                    text = getString(R.string.tanker_accumulate),
                    amount = accumulateAmount,
                    isActive = currentState == State.Accumulate
            )
        } else {
            buildPlainText(
                    text = getString(R.string.tanker_accumulate_empty),
                    isActive = currentState == State.Accumulate
            )
        }
    }

    fun buildAmountText(text: String, amount: Int, isActive: Boolean): CharSequence {
        // Three spaces leave room for the icon: for text "Spend" (length 5), the icon span covers
        // index 6 with a space on each side, and the amount starts at index 8.
        val spannableStringBuilder = SpannableStringBuilder("$text   ")
        val iconSpan = ImageSpan(
                if (isActive)
                    activeIcon
                else
                    inactiveIcon,
                if (BuildVersion.isAtLeastQ())
                    ImageSpan.ALIGN_CENTER
                else
                    ImageSpan.ALIGN_BASELINE
        )
        spannableStringBuilder.setSpan(iconSpan, text.length + 1, text.length + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val amountText = amount.toString()
        spannableStringBuilder.append(amountText)

        val amountSpan = StyleSpan(Typeface.BOLD)
        spannableStringBuilder.setSpan(
                amountSpan,
                spannableStringBuilder.length - amountText.length,
                spannableStringBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val colorSpan = ForegroundColorSpan(if (isActive) colorActive else colorInactive)
        // The colour span covers the whole string, including the padding spaces and the bold
        // amount.
        spannableStringBuilder.setSpan(colorSpan, 0, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    fun buildPlainText(text: String, isActive: Boolean): CharSequence {
        val spannableStringBuilder = SpannableStringBuilder(text)

        val colorSpan = ForegroundColorSpan(if (isActive) colorActive else colorInactive)
        spannableStringBuilder.setSpan(colorSpan, 0, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }

    fun transitionTo(target: State) {
        // Ignores the request when the view is already in the target state or a slide is running,
        // so quick taps cannot start competing animations.
        if (currentState != target && animator?.isRunning != true) {
            // The slide starts before currentState changes, so the labels are rebuilt and then the
            // listener is told about the new state.
            animateTo(target)
            currentState = target
            onStateChanged.invoke(target)
        }
    }

    /**
     * Returns to Accumulate without checking for a running slide and without calling
     * onStateChanged.
     */
    fun reset() {
        currentState = State.Accumulate
        animateTo(currentState)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restore the state saved before the view was detached
        (savedState["KEY_STATE"] as? State)?.let {
            // Posted instead of run at once because animateTo reads the container's measuredWidth;
            // if the saved value equals currentState, transitionTo does nothing.
            post {
                transitionTo(it)
            }
        }
    }

    companion object Styles {
        /**
         * The text size is set after the medium appearance, so the small size replaces any size
         * the appearance brings.
         */
        fun TextView.applySmallStyle() {
            TextViewCompat.setTextAppearance(this, R.style.TankerTextMedium)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimen(R.dimen.tanker_small_text_size))
        }
    }
}
