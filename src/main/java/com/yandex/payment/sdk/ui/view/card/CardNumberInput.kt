/*
 * Reads the digits of the number field and, on each edit, asks the set rules for the card type and
 * validity, telling listeners only when these change. Without rules the number is never valid and
 * no type is found. The callback runs on every edit and each time the filled field loses focus,
 * after the type and validity listeners.
 */
package com.yandex.payment.sdk.ui.view.card

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import cards.CardType
import cardvalidation.CardValidatorsImpl
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics
import ru.yandex.mobile.gasstations.R

/** The card number field: it tells when the number turns valid or stops being so, and the card type its digits show. */
class CardNumberInput(context: Context, attrs: AttributeSet? = null) : CardFieldInput(context, attrs) {

    enum class State { FULL, COLLAPSED }

    class Binding(val paymentsdkPrebuiltCardNumberInputText: EditText)

    val binding = Binding(editText)
    var state = State.FULL
        private set

    private var rules: CardValidatorsImpl.CardNumberRules? = null
    private var onFinish: ((Boolean) -> Unit)? = null
    private var onCardTypeChanged: ((CardType) -> Unit)? = null
    private var onFocus: (() -> Unit)? = null
    private var callback: (() -> Unit)? = null
    private var wasValid = false
    private var cardType: CardType? = null

    init {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Caps the text at 19 characters, and any non-digit characters count toward that cap.
        editText.filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        editText.setHint(R.string.paymentsdk_card_number_hint)
    }

    override val fieldName = TextFieldNameForAnalytics.CARD_NUMBER
    /**
     * For example, 15 digits with an AmericanExpress type, or 16 digits with any other type, count
     * as complete even when invalid, which lets the base field show an error.
     */
    override val isComplete get() = isValid ||
        cardNumber.length >= if (cardType?.paymentSystem == "AmericanExpress") AMEX_LENGTH else LENGTH

    /** The digits entered. */
    val cardNumber: String get() = text.filter(Char::isDigit)

    val isValid: Boolean get() = rules?.isValid(cardNumber) == true

    override fun valid() = isValid

    fun setValidator(rules: CardValidatorsImpl.CardNumberRules) {
        this.rules = rules
    }

    fun setOnFinish(listener: (Boolean) -> Unit) {
        onFinish = listener
    }

    fun setOnCardTypeChangedListener(listener: (CardType) -> Unit) {
        onCardTypeChanged = listener
    }

    fun setOnFocus(listener: () -> Unit) {
        onFocus = listener
    }

    fun setCallback(listener: () -> Unit) {
        callback = listener
    }

    fun setCardType(type: CardType) {
        cardType = type
    }

    fun setState(state: State) {
        this.state = state
    }

    override fun onFocused() {
        onFocus?.invoke()
    }

    override fun onChanged(typed: Boolean) {
        if (typed) {
            val type = rules?.cardType(cardNumber)
            // A null type leaves the last known type in place.
            if (type != null && type != cardType) {
                cardType = type
                onCardTypeChanged?.invoke(type)
            }
            // wasValid makes onFinish fire only when validity flips, for example once on reaching
            // a valid number and once on deleting back from it.
            if (isValid != wasValid) {
                wasValid = isValid
                onFinish?.invoke(isValid)
            }
        }
        callback?.invoke()
    }

    private companion object {
        const val MAX_LENGTH = 19
        const val LENGTH = 16
        const val AMEX_LENGTH = 15
    }
}
