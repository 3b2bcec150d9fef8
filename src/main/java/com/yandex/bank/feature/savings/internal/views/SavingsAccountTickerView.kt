/*
 * Shows the savings balance as text and, when animation is enabled, fades it in from transparent
 * each time the shown string changes.
 */
package com.yandex.bank.feature.savings.internal.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The savings balance; with animation on, a new balance fades in, and stopAnimation ends it at once. */
class SavingsAccountTickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var animationEnabled = false
    private var animator: ValueAnimator? = null

    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The texts are compared as strings, so setting the same balance again, even as a new
        // CharSequence, does not restart the fade.
        val changed = text?.toString() != this.text?.toString()
        super.setText(text, type)
        if (animationEnabled && changed) {
            // A running fade is cancelled before a new one starts, so two animators never write
            // alpha at the same time.
            animator?.cancel()
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { alpha = it.animatedValue as Float }
                start()
            }
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Cancelling leaves alpha wherever the fade stopped, so it is reset here to fully opaque.
        alpha = 1f
    }
}
