package com.yandex.payment.sdk.ui.common

import android.view.View
import android.view.ViewGroup
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.ui.CardInput
import com.yandex.payment.sdk.ui.CardInputMode
import com.yandex.payment.sdk.ui.logic.CardInputViewController
import com.yandex.payment.sdk.ui.logic.InputEvent
import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.payment.sdk.AnalyticsContext
import com.yandex.xplat.payment.sdk.NewCard
import databinding.CardInputBinding
import paymentsdk.AnalyticsReporter
import ru.yandex.mobile.gasstations.R

/**
 * The card form of a fragment screen: drives the form in [view] through CardInputViewController
 * (the number, then expiry and code after the keyboard's next action; an emptied expiry goes back
 * to the number) and tells [onValidation] whether the whole card is valid, with the card when it is.
 */
internal class BindCardDelegate(
    view: View,
    private val onValidation: (Boolean, NewCard?) -> Unit,
    validators: CardValidatorsImpl,
    focusInput: Boolean = false,
    isUserInputEnabled: Boolean = true,
    val mode: CardInputMode,
    private val eventReporter: AnalyticsReporter,
) {
    private val card = CardInputBinding.bind(view.findViewById(R.id.paymentsdk_card_input))
    private val form = CardInputViewController(card, validators, null)
    private var state = CardInput.State.CARD_NUMBER

    /** The form's fields that its handlers move the focus between. */
    val cardNumberField get() = card.paymentsdkPrebuiltCardNumberInput
    val expiryField get() = card.paymentsdkPrebuiltExpirationDateInput

    init {
        val submit = BindSubmitA(this)
        form.stateChangeListener = { _, new ->
            state = new
            submit()
        }
        form.cardNumberListener = { number -> number?.let(CardNumberChangeHandler(this)) }
        expiryField.onEdited = FocusCardNumberIfExpiryEmpty(this)
        form.setEventListener(InputEventForwarder(this))
        if (!isUserInputEnabled) card.root.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        if (focusInput) card.paymentsdkPrebuiltCardNumberInput.focus()
    }

    /** Tells the screen whether the card is valid now, with the card when it is. */
    fun submitCard() = onValidation(state == CardInput.State.CARD_DETAILS_VALID, currentCard())

    /** The card as entered, whether valid or not. */
    fun newCard(): NewCard {
        val date = card.paymentsdkPrebuiltExpirationDateInput
        return NewCard(card.paymentsdkPrebuiltCardNumberInput.cardNumber, date.month, date.year, card.paymentsdkPrebuiltCvnInput.code)
    }

    /** The card once all of it is valid, else null. */
    fun currentCard(): NewCard? = if (state == CardInput.State.CARD_DETAILS_VALID) newCard() else null

    fun onInputEvent(event: InputEvent) {
        eventReporter.report(AnalyticsContext.event("card_form_input", ParamsMap().putString("event", event.toString())))
    }
}
