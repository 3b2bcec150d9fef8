package com.yandex.bank.widgets.common

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import java.math.BigDecimal

/** An amount of money being typed: its field, and the amount the text makes. */
class MoneyInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val editText: EditText = EditText(context).apply { inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The typed amount, grouping spaces left out and a comma read as the decimal point; null when the text is none. */
    val textAsDecimal: BigDecimal?
        get() = editText.text.toString().filterNot { it.isWhitespace() || it == '\u00a0' || it == '\u202f' }
            .replace(',', '.').toBigDecimalOrNull()

    fun setText(text: String) {
        editText.setText(text)
        editText.setSelection(editText.text.length)
    }
}
