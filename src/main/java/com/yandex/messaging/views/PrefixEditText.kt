package com.yandex.messaging.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A text field that shows a fixed prefix (its hint's text, such as a link's start) before what is typed. */
class PrefixEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private val prefix: String = hint?.toString().orEmpty()

    /** The text typed after the prefix. */
    val textEscapePrefix: CharSequence get() = text.toString().removePrefix(prefix)
}
