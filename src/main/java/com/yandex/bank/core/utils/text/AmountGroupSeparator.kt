/*
 * Rebuilds the text on each edit: whitespace is dropped, the part before the first comma or point
 * is regrouped by threes from the right, and the rest is appended unchanged.
 */
package com.yandex.bank.core.utils.text

import android.text.Editable
import android.text.TextWatcher

/** Shows an amount's whole part in groups of three digits ("12 345,5"), the cursor kept at the end. */
class AmountGroupSeparator : TextWatcher {
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (s == null || isFormatting) return
        val plain = s.filterNot(Char::isWhitespace).toString()
        val separator = plain.indexOfFirst { it == ',' || it == '.' }.takeIf { it >= 0 } ?: plain.length
        // For "12345,5", "54321" splits into "543" and "21", which join as "543 21" and reverse
        // back to "12 345"; then ",5" is appended.
        val grouped = plain.substring(0, separator).reversed().chunked(3).joinToString(" ").reversed() + plain.substring(separator)
        if (grouped == s.toString()) return
        // The replace calls this watcher again, and the flag makes that call return at once.
        isFormatting = true
        s.replace(0, s.length, grouped)
        isFormatting = false
    }
}
