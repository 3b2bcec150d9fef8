/*
 * A text view that a tap switches between showing its digits and masking them with dots. The
 * isHidden setter swaps the transformation method and then tells the listener, so setting the flag
 * in code also reaches the listener.
 */
package com.yandex.bank.core.design.spoiler

import android.content.Context
import android.text.method.ReplacementTransformationMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text a tap masks with dots and a second tap shows; the listener hears each change (true: hidden). */
class SpoilerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var listener: ((Boolean) -> Unit)? = null

    var isHidden: Boolean = false
        set(value) {
            field = value
            transformationMethod = if (value) Mask else null
            listener?.invoke(value)
        }

    init {
        setOnClickListener { isHidden = !isHidden }
    }

    fun setSpoilerStateListener(listener: (Boolean) -> Unit) {
        this.listener = listener
        // The new listener hears the current state at once, so it starts in step with the view.
        listener(isHidden)
    }

    private object Mask : ReplacementTransformationMethod() {
        /**
         * Only these ten characters are replaced; letters, spaces and separators stay readable
         * when hidden.
         */
        private val digits = "0123456789".toCharArray()
        override fun getOriginal() = digits
        override fun getReplacement() = CharArray(digits.size) { '•' }
    }
}
