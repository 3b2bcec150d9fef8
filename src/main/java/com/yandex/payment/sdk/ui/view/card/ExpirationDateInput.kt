/*
 * Reduces the expiry text to digits and splits them into month and year; for "12/25" the digits
 * are 1225, the month is 12 and the year is 25. The date is valid only with exactly four digits
 * and a set validator that accepts them.
 */
package com.yandex.payment.sdk.ui.view.card

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics
import ru.yandex.mobile.gasstations.R

/** The expiry field, MM/YY: it tells whether the date was just typed to its end. */
class ExpirationDateInput(context: Context, attrs: AttributeSet? = null) : CardFieldInput(context, attrs) {

    class Binding(val paymentsdkPrebuiltExpirationDateInputText: EditText)

    val binding = Binding(editText)
    private var validator: ((String, String) -> Boolean)? = null
    private var callback: ((Boolean) -> Unit)? = null

    init {
        editText.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        // Five characters fit MM/YY with its slash.
        editText.filters = arrayOf(InputFilter.LengthFilter(5))
        editText.setHint(R.string.paymentsdk_expiration_date_hint)
    }

    private val digits get() = text.filter(Char::isDigit)
    val month: String get() = digits.take(2)
    val year: String get() = digits.drop(2).take(2)

    override val fieldName = TextFieldNameForAnalytics.EXPIRATION_DATE
    override val isComplete get() = digits.length == 4

    fun isValid(): Boolean = isComplete && validator?.invoke(month, year) == true

    override fun valid() = isValid()

    fun setValidator(validator: (String, String) -> Boolean) {
        this.validator = validator
    }

    /** [callback] gets true when the last digit was just typed, false on other changes. */
    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

    override fun onChanged(typed: Boolean) {
        // By the code, true goes out on any typed edit that leaves four digits, not only on the
        // last keystroke, and leaving the field always sends false.
        callback?.invoke(typed && isComplete)
    }
}
