/*
 * Runs a card entry form of card number, expiration date and CVN as a small state machine over
 * CardInput.State. The field callbacks registered in init turn validity changes into setState
 * calls. When setState moves between the number-only states and the details states, it animates
 * the card number field's width, shows or hides the date, CVN and scanner views, and moves focus.
 * showError picks one message from the current state and the fields' error flags and shows it in
 * the shared error text view. Listeners are told of state changes, the card number and the card
 * type.
 */
package com.yandex.payment.sdk.ui.logic

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import com.yandex.payment.sdk.core.data.CardPaymentSystem
import com.yandex.payment.sdk.ui.CardInput
import com.yandex.payment.sdk.ui.KeyboardUtils
import com.yandex.payment.sdk.ui.view.card.CardNumberInput
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics

import paymentsystem.toCardPaymentSystem

import databinding.CardInputBinding

import cardvalidation.CardValidatorsImpl

import inputlisteners.CollapseEndListener
import inputlisteners.ExpandEndListener
import inputlisteners.FocusRunnable

import cardscanner.ScannerChecker

import ru.yandex.mobile.gasstations.R

/**
 * The binding supplies every view this controller touches; a null scannerChecker leaves the
 * scanner button hidden.
 */
internal class CardInputViewController(
    private val binding: CardInputBinding,
    validators: CardValidatorsImpl,
    private val scannerChecker: ScannerChecker?
) {
    /**
     * Receives (old, new) only on a real change, because setState returns early when the state is
     * unchanged.
     */
    var stateChangeListener: ((CardInput.State, CardInput.State) -> Unit)? = null
    /**
     * Gets the number when the number field finishes valid, and null when it finishes invalid.
     */
    var cardNumberListener: ((String?) -> Unit)? = null
    var cardTypeListener: ((CardPaymentSystem) -> Unit)? = null
    var pendingFlag = false
    /**
     * Assigned only through setEventListener, which also hands the listener to all three inputs.
     */
    private var eventListener: ((InputEvent) -> Unit)? = null

    /**
     * Starts in CARD_NUMBER, so the first move to a details state runs the collapse branch of
     * setState.
     */
    private var state = CardInput.State.CARD_NUMBER
    private val cardNumberInput = binding.paymentsdkPrebuiltCardNumberInput
    private var expirationDateInput = binding.paymentsdkPrebuiltExpirationDateInput
    private var cvnInput = binding.paymentsdkPrebuiltCvnInput
    private val marker = InternalMarker()
    private var scannerVisible = false

    init {
        cardNumberInput.setValidator(validators.cardNumber)
        // A valid finish only reaches CARD_NUMBER_VALID, which keeps the details hidden. An
        // invalid finish while in a details state calls setState(CARD_NUMBER), which runs the
        // expand branch and hides date and CVN again.
        cardNumberInput.setOnFinish {
            if (it) {
                eventListener?.invoke(
                    InputEvent.FieldFocused(
                        TextFieldNameForAnalytics.CARD_NUMBER
                    )
                )
                setState(CardInput.State.CARD_NUMBER_VALID)
                cardNumberListener?.invoke(cardNumberInput.cardNumber)
            } else {
                setState(CardInput.State.CARD_NUMBER)
                cardNumberListener?.invoke(null)
            }
        }
        // Keeps cvnInput.cardType in step with the detected type and reports the type mapped to
        // CardPaymentSystem.
        cardNumberInput.setOnCardTypeChangedListener {
            cvnInput.cardType = it
            cardTypeListener?.invoke(it.paymentSystem.toCardPaymentSystem())
        }
        // Posting to the main looper runs the focus handling after the current focus callback
        // returns, not inside it.
        cardNumberInput.setOnFocus {
            Handler(Looper.getMainLooper()).post(
                FocusRunnable(
                    someInput = cardNumberInput,
                    controller = this
                )
            )
        }
        cardNumberInput.setCallback {
            showError()
        }
        // Forwards to onNextAction, which does nothing unless the number is already valid.
        cardNumberInput.setOnKeyboardAction {
            onNextAction()
        }

        expirationDateInput.setValidator(validators.expirationDate)
        // Focus jumps to CVN only when the date is valid and the callback flag is true.
        // refreshState runs on every call, so both state and error text follow each edit.
        expirationDateInput.setCallback {
            if (expirationDateInput.isValid()) {
                if (it) {
                    cvnInput.focus()
                }
                eventListener?.invoke(
                    InputEvent.FieldFocused(
                        TextFieldNameForAnalytics.EXPIRATION_DATE
                    )
                )
            }
            refreshState()
        }
        // Moves to CVN without checking the date, so the user can skip ahead.
        expirationDateInput.setOnKeyboardAction {
            cvnInput.focus()
        }

        cvnInput.setValidator(validators.cvn)
        // The CVN is the last field, so a valid CVN only reports analytics and focus stays put.
        cvnInput.setCallback {
            if (cvnInput.isValid()) {
                eventListener?.invoke(InputEvent.FieldFocused(TextFieldNameForAnalytics.CVN))
            }
            refreshState()
        }

        // Remembered so the collapse branch of setState knows whether there is a scanner button to
        // hide.
        scannerVisible = scannerChecker?.isAvailable() == true
        if (!scannerVisible) {
            binding.paymentsdkPrebuiltCardScanner.visibility = View.GONE
        } else {
            binding.paymentsdkPrebuiltCardScanner.visibility = View.VISIBLE
        }

        binding.paymentsdkPrebuiltCardScanner.setOnClickListener { v ->
            scannerChecker?.onScannerClick(v)
        }
    }

    /**
     * Always yields a details state: CARD_DETAILS_VALID needs all three fields valid, and anything
     * less gives CARD_DETAILS. Called from a number state, it therefore expands the details.
     */
    private fun refreshState() {
        setState(
            if (cardNumberInput.isValid &&
                expirationDateInput.isValid() &&
                cvnInput.isValid()
            ) {
                CardInput.State.CARD_DETAILS_VALID
            } else {
                CardInput.State.CARD_DETAILS
            }
        )
        showError()
    }

    /**
     * In the number states only the number's error counts. In the details states only the date and
     * CVN errors count. For example, CARD_DETAILS with a number error alone hides the error text.
     */
    fun showError() {
        val isCvnError = cvnInput.getHasError()
        val isDateError = expirationDateInput.getHasError()
        val isCardNumberError = cardNumberInput.getHasError()
        val errorTextId = when (state) {
            CardInput.State.CARD_NUMBER, CardInput.State.CARD_NUMBER_VALID -> {
                val localId = R.string.paymentsdk_prebuilt_wrong_card_number_try_again_message
                if (isCardNumberError) localId else null
            }

            else -> {
                // Both flags set gives one combined message instead of two separate ones.
                if (isCvnError && isDateError) {
                    R.string.paymentsdk_prebuilt_wrong_date_and_code_try_again_message
                } else if (isCvnError) {
                    R.string.paymentsdk_prebuilt_wrong_code_try_again_message
                } else if (isDateError) {
                    R.string.paymentsdk_prebuilt_wrong_date_try_again_message
                } else {
                    null
                }
            }
        }
        // ErrorShown is reported on every call that shows a message, even if the same text is
        // already visible.
        if (errorTextId != null) {
            val errorText = binding.root.context.resources.getString(errorTextId)
            eventListener?.invoke(InputEvent.ErrorShown(errorText))
            binding.paymentsdkPrebuiltErrorText.text = errorText
            binding.paymentsdkPrebuiltErrorText.visibility = View.VISIBLE
        } else {
            binding.paymentsdkPrebuiltErrorText.visibility = View.GONE
        }
    }

    fun onNextAction() {
        if (state == CardInput.State.CARD_NUMBER_VALID) {
            if (expirationDateInput.isValid() && cvnInput.isValid()) {
                setState(CardInput.State.CARD_DETAILS_VALID)
                cvnInput.focus()
            } else {
                setState(CardInput.State.CARD_DETAILS)
                showError()
            }
        }
    }

    /**
     * Each input gets its own wrapping lambda; the same listener also receives this controller's
     * FieldFocused and ErrorShown events.
     */
    fun setEventListener(listener: (InputEvent) -> Unit) {
        cardNumberInput.setInputEventListener { listener(it) }
        expirationDateInput.setInputEventListener { listener(it) }
        cvnInput.setInputEventListener { listener(it) }
        this.eventListener = listener
    }

    /**
     * Date, CVN and both spacers always share one visibility, so the layout never shows one detail
     * field without the other.
     */
    fun setDetailsVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        binding.paymentsdkPrebuiltExpirationDateInput.visibility = visibility
        binding.paymentsdkPrebuiltCvnInput.visibility = visibility
        binding.paymentsdkPrebuiltExpirationDateToCvnSpace.visibility = visibility
        binding.paymentsdkPrebuiltCardNumberToExpirationDateSpace.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun setState(newState: CardInput.State) {
        if (newState == state) {
            return
        }
        // Moves within one group, CARD_NUMBER to CARD_NUMBER_VALID or CARD_DETAILS to
        // CARD_DETAILS_VALID, skip both branches and only notify the listener.
        val isShowDetails = newState == CardInput.State.CARD_DETAILS ||
                newState == CardInput.State.CARD_DETAILS_VALID
        val wasCollapsed = state == CardInput.State.CARD_NUMBER ||
                state == CardInput.State.CARD_NUMBER_VALID
        if (isShowDetails && wasCollapsed) {
            // Shrink the card number field and reveal expiration date and CVN.
            setDetailsVisibility(true)
            if (scannerVisible) {
                binding.paymentsdkPrebuiltCardScanner.visibility = View.GONE
                binding.paymentsdkPrebuiltCardNumberToScannerSpace.visibility = View.GONE
            }
            // The animation runs from the field's current measured width to the collapsed
            // dimension, so it also starts correctly from a partly expanded width.
            val collapsedWidth: Int = binding.root.resources
                .getDimensionPixelSize(R.dimen.paymentsdk_prebuilt_card_number_input_collapsed_width)
            val cardNumberWidthAnimation =
                ValueAnimator.ofInt(binding.paymentsdkPrebuiltCardNumberInput.width, collapsedWidth)
            cardNumberWidthAnimation.duration =
                binding.root.resources.getInteger(R.integer.paymentsdk_prebuilt_card_number_animation_duration)
                    .toLong()
            cardNumberWidthAnimation.interpolator = DecelerateInterpolator()
            // The width is written back through layoutParams on every frame; reassigning the
            // params is what triggers relayout.
            cardNumberWidthAnimation.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams =
                    binding.paymentsdkPrebuiltCardNumberInput.layoutParams
                layoutParams.width = animatedValue
                binding.paymentsdkPrebuiltCardNumberInput.layoutParams = layoutParams
            }
            cardNumberWidthAnimation.start()
            cardNumberWidthAnimation.addListener(CollapseEndListener(this))
            // The number text loses focus, and focus goes to CVN if the date is already valid.
            // Otherwise it goes to the date field with the keyboard hidden.
            cardNumberInput.binding.paymentsdkPrebuiltCardNumberInputText.clearFocus()
            if (expirationDateInput.isValid()) {
                cvnInput.focus()
            } else {
                expirationDateInput.requestFocus()
                KeyboardUtils.hideKeyboard(expirationDateInput.binding.paymentsdkPrebuiltExpirationDateInputText)
            }
        } else if (!isShowDetails && !wasCollapsed) {
            // Hide the details and grow the card number field back to full width.
            setDetailsVisibility(false)
            // The error text is hidden here because its date and CVN messages no longer match any
            // visible field.
            binding.paymentsdkPrebuiltErrorText.visibility = View.GONE
            binding.paymentsdkPrebuiltCardNumberInput.setState(CardNumberInput.State.FULL)
            val fullWidth: Int = binding.root.resources
                .getDimensionPixelSize(R.dimen.paymentsdk_prebuilt_card_number_input_expanded_width)
            val cardNumberWidthAnimation =
                ValueAnimator.ofInt(binding.paymentsdkPrebuiltCardNumberInput.width, fullWidth)
            cardNumberWidthAnimation.duration =
                binding.root.resources.getInteger(R.integer.paymentsdk_prebuilt_card_number_animation_duration)
                    .toLong()
            cardNumberWidthAnimation.interpolator = DecelerateInterpolator()
            cardNumberWidthAnimation.addUpdateListener { valueAnimator ->
                val animatedValue = valueAnimator.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams =
                    binding.paymentsdkPrebuiltCardNumberInput.layoutParams
                layoutParams.width = animatedValue
                binding.paymentsdkPrebuiltCardNumberInput.layoutParams = layoutParams
            }
            cardNumberWidthAnimation.start()
            cardNumberWidthAnimation.addListener(ExpandEndListener(this))
        }
        // The listener runs before the assignment, so during the callback the controller's state
        // field still holds the old value.
        stateChangeListener?.invoke(state, newState)
        state = newState
    }

    inner class InternalMarker
}
