package com.yandex.bank.core.formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps [editText] in the form [formatter] gives what is typed, starting from [initialValue], and tells [onChanged] the
 * formatted text after each change.
 */
class TextFormatter(
    private val formatter: Formatter,
    private val editText: EditText,
    initialValue: String,
    private val onChanged: (String) -> Unit,
) : TextWatcher {

    /** Turns typed text into the field's form, e.g. digits only. */
    fun interface Formatter {
        fun format(text: String): String
    }

    init {
        editText.setText(formatter.format(initialValue))
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        val formatted = formatter.format(s.toString())
        if (formatted != s.toString()) {
            // Setting the text calls back here once more, with the formatted text.
            s.replace(0, s.length, formatted)
            return
        }
        onChanged(formatted)
    }
}
