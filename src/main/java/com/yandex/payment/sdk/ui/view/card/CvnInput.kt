/*
 * In this code field, completeness is the code's length measured against cardType.cvnLength.
 * Validity comes from the set validator, which is given the code and the card's payment system.
 * With no validator the code is never valid.
 */
package com.yandex.payment.sdk.ui.view.card

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import cards.CardType
import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics
import paymentsystem.toCardPaymentSystem
import ru.yandex.mobile.gasstations.R

/** The security code field; its length and rule follow the card type of the number. */
class CvnInput(context: Context, attrs: AttributeSet? = null) : CardFieldInput(context, attrs) {

    /**
     * This is set from outside when the number's type changes, and setting it does not trigger the
     * callback.
     */
    var cardType = CardType(CardPaymentSystem.Unknown.name, 3)
    private var validator: ((String, CardPaymentSystem) -> Boolean)? = null
    private var callback: (() -> Unit)? = null

    init {
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        editText.setHint(R.string.paymentsdk_cvn_hint)
    }

    /** The code entered. */
    val code: String get() = text

    override val fieldName = TextFieldNameForAnalytics.CVN
    override val isComplete get() = code.length >= cardType.cvnLength

    fun isValid(): Boolean = validator?.invoke(code, cardType.paymentSystem.toCardPaymentSystem()) == true

    override fun valid() = isValid()

    fun setValidator(validator: (String, CardPaymentSystem) -> Boolean) {
        this.validator = validator
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /**
     * The callback runs on typing and on leaving a filled field alike.
     */
    override fun onChanged(typed: Boolean) {
        callback?.invoke()
    }
}
