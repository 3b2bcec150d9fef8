package com.yandex.passport.internal.ui.util

import android.widget.TextView
import textwatcher.SimpleTextWatcher

interface TextChangeWatcher {
    /** Hears of a field's text: typed ([onTextChanged]) or emptied ([onTextCleared]). */
    interface TextChangeListener {
        fun onTextChanged(view: TextView, s: String)

        fun onTextCleared(view: TextView, userInput: String)
    }
}

/** Tells [listener] of each change of a login field's text. */
class LoginTextWatcher(private val listener: TextChangeWatcher.TextChangeListener) {

    fun attach(view: TextView) = view.addTextChangedListener(SimpleTextWatcher {
        if (it.isEmpty()) listener.onTextCleared(view, "") else listener.onTextChanged(view, it.toString())
    })
}
