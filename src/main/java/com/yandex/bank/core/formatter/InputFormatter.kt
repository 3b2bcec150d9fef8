package com.yandex.bank.core.formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import patterns.PatternEditable

/**
 * Keeps [editText]'s text laid into [pattern]: it watches the field from creation on (take it off with
 * removeTextChangedListener). A deletion that removed only a separator removes the digit before it too.
 */
class InputFormatter(private val pattern: PatternEditable, private val editText: EditText) : TextWatcher {

    private var formatting = false
    private var before = ""
    private var changeStart = 0

    init {
        editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (!formatting) {
            before = s?.toString().orEmpty()
            changeStart = start
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        var input = s.toString()
        val digits = input.count(Char::isDigit)
        if (input.length < before.length && digits == before.count(Char::isDigit)) {
            val beforeDigits = before.filter(Char::isDigit)
            val index = before.take(changeStart).count(Char::isDigit) - 1
            input = if (index >= 0) beforeDigits.removeRange(index, index + 1) else beforeDigits
        }
        val formatted = pattern.format(input)
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
        editText.setSelection(editText.text.length)
    }
}
