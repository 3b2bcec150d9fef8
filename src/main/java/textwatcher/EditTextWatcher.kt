package textwatcher

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Keeps a requisites field on one logical line: a line break typed or pasted into [editText] becomes a space. */
internal class EditTextWatcher(@Suppress("UNUSED_PARAMETER") editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        val index = s.indexOf('\n')
        if (index >= 0) s.replace(index, index + 1, " ")
    }
}
