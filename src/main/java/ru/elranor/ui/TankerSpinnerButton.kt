/*
 * Button that swaps its label for a centered spinner while loading. It is built in code from a
 * styled AppCompatButton, a TankerCircularProgressView and a transparent overlay, stacked in a
 * FrameLayout. The overlay sits on top and takes the clicks, which are dropped while loading is
 * true. The label read from SpinnerButtonAttrs is kept in text so it can be restored when loading
 * ends.
 */
package ru.elranor.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import kotlin.math.min
import resources.ColorResolver
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setSpinning
import ru.yandex.mobile.gasstations.R

private const val DEFAULT_VALUE = 0

class TankerSpinnerButton: FrameLayout {

    /**
     * Property initializers for text, spinnerView and clickOverlay run before this body, so the
     * views exist when they are added below. text is then overwritten from the attributes.
     */
    constructor(context: Context, set: AttributeSet?): super(context, set) {
        // Default layout parameters, set before the view has a parent.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        var textColorState: ColorStateList? = null

        var bg = 0

        var textSize = 0f

        context.theme.obtainStyledAttributes(
            set, R.styleable.SpinnerButtonAttrs, 0, 0
        ).apply {
            try {
                // Indexes in SpinnerButtonAttrs: 0 is text size, 1 is text color, 2 is text and 3
                // is background.
                text = getString(2)
                textColorState = getColorStateList(1)
                bg = getResourceId(3, DEFAULT_VALUE)
                textSize = getDimension(0, DEFAULT_VALUE.toFloat())
            } finally {
                recycle()
            }
        }

        button = AppCompatButton(
            ContextThemeWrapper(context, R.style.TankerButtonDarkStyle), null, R.style.TankerButtonDarkStyle
        ).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            text = this@TankerSpinnerButton.text

            textColorState?.let { setTextColor(it) }

            // Zero means the attribute was absent, so the button keeps the background and text
            // size from TankerButtonDarkStyle.
            if (bg > 0)
                background = ColorResolver.getDrawable(context, bg)

            if (textSize > 0)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        // The addView order is the stacking order. The overlay is added last, so it is drawn above
        // the others and receives touches first.
        addView(button)
        addView(spinnerView)
        addView(clickOverlay)
        // The spinner starts hidden; setting loading shows it.
        spinnerView.hide()
    }

    private var text: String? = null

    private val spinnerView =
        TankerCircularProgressView(context, null).apply {
            setImageDrawable(getSpinnerDrawable())
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER
            }
        }

    private val button: AppCompatButton

    private val clickOverlay = View(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)

    }

    var loading = false
        set(value) {
            field = value
            spinnerView.setSpinning(field)
            // Clearing the label leaves only the spinner visible. The stored text brings the label
            // back, so the label set in XML survives a loading cycle.
            button.text = if (field)
                ""
            else
                text
        }

    // Клики принимает прозрачный слой поверх кнопки
    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is wrapped rather than stored, and loading is checked on each click.
        // Passing null still installs a wrapper, which then does nothing.
        clickOverlay.setOnClickListener { view ->
            if (!loading) listener?.onClick(view)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Forwards the state to the inner button so its look follows.
        button.isEnabled = enabled
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spinner is measured again at half the smaller side; for example, a 600 by 120 button
        // gives a 60 by 60 spinner.
        MeasureSpec.makeMeasureSpec(
            (min(measuredWidth.toDouble(), measuredHeight.toDouble()) / 2).toInt(),
            MeasureSpec.EXACTLY
        ).let {
            spinnerView.measure(it, it)
        }
    }

    private fun getSpinnerDrawable(): Drawable? =
        ColorResolver.getDrawable(context, R.drawable.tanker_ic_processing_button)
}
