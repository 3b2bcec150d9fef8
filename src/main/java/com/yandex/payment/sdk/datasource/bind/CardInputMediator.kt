/*
 * Connects a card input view to a button controller, an event listener and a payment callback, and
 * lets the card's state decide what the button shows and what a click does. The state-change
 * listener stores the latest state, and the click handler acts on it. In CARD_NUMBER_VALID a click
 * reports an analytics event and moves the card to its details step. In CARD_DETAILS_VALID it
 * reports a pay tap and calls the subclass's submitCardDetails. Subclasses forward view events
 * through cardInputCallbacks, and reportError resets the form and marks the payment failed.
 */
package com.yandex.payment.sdk.datasource.bind

import android.net.Uri
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.datasource.bind.interfaces.CardButtonTitle
import com.yandex.payment.sdk.ui.CardInput
import com.yandex.payment.sdk.ui.scenarioOf
import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.payment.sdk.AnalyticsContext
import com.yandex.xplat.payment.sdk.Scenario
import cardform.ButtonController
import cardform.CardInputEventListener
import cardform.PaymentCallback
import paymentsdk.AnalyticsReporter
import paymentmodel.CardInputCallbacks

internal abstract class CardInputMediator(val eventReporter: AnalyticsReporter) {

    private var cardInput: CardInput? = null
    /**
     * Starts at CARD_NUMBER to match the disabled Next button that connectUi sets first; only the
     * card's state-change listener changes it afterwards.
     */
    private var state: CardInput.State = CardInput.State.CARD_NUMBER
    private var buttonController: ButtonController? = null
    private var eventListener: CardInputEventListener? = null
    private var paymentCallback: PaymentCallback? = null

    /**
     * Before connectUi runs, the fields are null, so every callback here does nothing; onEmpty
     * does nothing in every case.
     */
    private val cardInputListener = object : CardInputCallbacks {
        override fun onSubmit() {
            cardInput?.submit()
        }

        override fun onReset() {
            eventListener?.send(CardInputEventListener.CardEvent.Reset)
        }

        override fun onEmpty() {}

        override fun onUri(uri: Uri) {
            eventListener?.send(CardInputEventListener.CardEvent.OpenUri(uri))
        }
    }

    /**
     * Функция коннектит ui контроллеры с медиатором. Состояние экрана диктуется картой.
     */
    fun connectUi(
        cardInput: CardInput,
        buttonController: ButtonController,
        eventListener: CardInputEventListener,
        paymentCallback: PaymentCallback,
    ) {
        this.cardInput = cardInput
        // The listener is registered before the new controller is stored below, so a state change
        // delivered before that point records the state but skips the button through the safe
        // call.
        cardInput.setOnStateChangeListener { state ->
            this.state = state
            this.buttonController?.setButton(buttonFor(state))
        }
        buttonController.setButton(ButtonController.Button.Disabled(CardButtonTitle.ShowNext))
        buttonController.setOnClick {
            val cardInputVal = this.cardInput ?: throw IllegalStateException("Null card input")
            // Only the two valid states can act, and buttonFor maps both other states to Disabled;
            // a click in CARD_NUMBER or CARD_DETAILS throws.
            when (this.state) {
                CardInput.State.CARD_NUMBER_VALID -> {
                    val scenario: Scenario = scenarioOf(cardInputVal.mode)
                    val params = ParamsMap()
                    params.putString("scenario", scenario.toString())
                    eventReporter.report(AnalyticsContext.event("card_data_form_next_button-tapped", params))
                    cardInputVal.proceedToDetails()
                }
                CardInput.State.CARD_DETAILS_VALID -> {
                    eventReporter.report(AnalyticsContext.events.payButtonTapped(scenarioOf(cardInputVal.mode)))
                    submitCardDetails()
                }
                else -> throw IllegalStateException("Illegal card input state")
            }
        }
        this.buttonController = buttonController
        this.eventListener = eventListener
        // The status is reset to Idle before the callback is stored, so reportError later moves it
        // from Idle to Failed.
        paymentCallback.update(PaymentCallback.PaymentStatus.Idle)
        this.paymentCallback = paymentCallback
    }

    /**
     * Called only from the click handler in CARD_DETAILS_VALID, after the pay-tap event has been
     * reported.
     */
    abstract fun submitCardDetails()

    protected val cardInputCallbacks: CardInputCallbacks
        get() = cardInputListener

    /**
     * Sends Reset before Failed; both calls do nothing until connectUi has stored a listener and a
     * callback.
     */
    fun reportError(error: PaymentKitError) {
        eventListener?.send(CardInputEventListener.CardEvent.Reset)
        paymentCallback?.update(PaymentCallback.PaymentStatus.Failed(error))
    }

    /**
     * Number steps show Next and detail steps show Process, and only the valid variants are
     * enabled; for example, CARD_DETAILS gives Disabled(ShowProcess).
     */
    open fun buttonFor(state: CardInput.State): ButtonController.Button = when (state) {
        CardInput.State.CARD_NUMBER_VALID -> ButtonController.Button.Enabled(CardButtonTitle.ShowNext)
        CardInput.State.CARD_DETAILS_VALID -> ButtonController.Button.Enabled(CardButtonTitle.ShowProcess)
        CardInput.State.CARD_NUMBER -> ButtonController.Button.Disabled(CardButtonTitle.ShowNext)
        CardInput.State.CARD_DETAILS -> ButtonController.Button.Disabled(CardButtonTitle.ShowProcess)
    }
}
