package com.yandex.bank.core.utils.text

import android.text.Editable
import android.text.TextWatcher

/** Keeps an amount's digits and its first decimal separator (a comma reads as a point), with two decimals at most. */
class DigitsTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable) {
        val text = s.toString().replace(',', '.').filter { it.isDigit() || it == '.' }
        val point = text.indexOf('.')
        val kept = if (point < 0) text else text.substring(0, point + 1) + text.substring(point + 1).replace(".", "").take(2)
        if (kept != s.toString()) s.replace(0, s.length, kept)
    }
}
