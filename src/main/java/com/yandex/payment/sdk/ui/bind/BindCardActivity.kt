package com.yandex.payment.sdk.ui.bind

import android.os.Bundle
import android.util.Log
import android.widget.Button
import binding.BindingResult
import cardform.ButtonController
import cardform.CardInputEventListener
import cardform.PaymentCallback
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.impl.bind.BindingModel
import com.yandex.payment.sdk.datasource.bind.CardInputMediator
import com.yandex.payment.sdk.datasource.bind.interfaces.CardButtonTitle
import com.yandex.payment.sdk.ui.CardInput
import com.yandex.payment.sdk.ui.CardInputMode
import com.yandex.payment.sdk.ui.PaymentScreen
import com.yandex.payment.sdk.ui.logic.CardInputViewController
import com.yandex.xplat.payment.sdk.NewCard
import databinding.CardInputBinding
import result.Result2
import ru.yandex.mobile.gasstations.R

/**
 * Card binding screen: the payer enters the number, then expiry (MM/YY) and security code, in the
 * card form that CardInputViewController drives and CardInputMediator links to the button; a
 * valid card is sent to the card API and verified, with a 3-D Secure page when the bank asks for
 * one. Answers the BoundCard. Started with a card id to unbind, it unbinds that card instead.
 */
open class BindCardActivity : PaymentScreen() {

    private lateinit var card: CardInputBinding
    private lateinit var form: CardInputViewController
    private lateinit var button: Button
    private var state = CardInput.State.CARD_NUMBER

    private val validators by lazy { CardValidatorsImpl(settings.cardValidationConfig) }

    private val mediator = object : CardInputMediator({ event -> Log.d("PaymentSdk", event.toString()) }) {
        override fun submitCardDetails() = bind()
    }

    private val cardInput = object : CardInput {
        override val mode = CardInputMode.BindOnly

        override fun setOnStateChangeListener(listener: (CardInput.State) -> Unit) {
            form.stateChangeListener = { _, new ->
                state = new
                listener(new)
            }
        }

        override fun proceedToDetails() = form.onNextAction()

        override fun submit() {
            if (state == CardInput.State.CARD_DETAILS_VALID) bind()
        }
    }

    private val buttonController = object : ButtonController {
        override fun setButton(button: ButtonController.Button) {
            this@BindCardActivity.button.isEnabled = button is ButtonController.Button.Enabled
            this@BindCardActivity.button.setText(
                if (button.title == CardButtonTitle.ShowNext) R.string.paymentsdk_next_button else R.string.paymentsdk_bind_card_button
            )
        }

        override fun setOnClick(action: () -> Unit) = button.setOnClickListener { action() }
    }

    private val events = object : CardInputEventListener {
        override fun send(event: CardInputEventListener.CardEvent) = when (event) {
            CardInputEventListener.CardEvent.Reset -> hide3ds()
            is CardInputEventListener.CardEvent.OpenUri -> show3ds(event.uri.toString())
        }
    }

    private val result = object : PaymentCallback {
        override fun update(status: PaymentCallback.PaymentStatus) {
            if (status is PaymentCallback.PaymentStatus.Failed) finishWithError(status.error)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_bind_card)
        button = findViewById(R.id.paymentsdk_bind_button)

        val unbindCardId = intent.getStringExtra(PaymentKit.EXTRA_UNBIND_CARD_ID)
        if (unbindCardId != null) {
            showProgress()
            BindingModel(api).unbind(unbindCardId, object : Result2<Unit, PaymentKitError> {
                override fun onSuccess(value: Unit) = finishWithData(BoundCard(unbindCardId, null))
                override fun onError(error: PaymentKitError) = finishWithError(error)
            })
            return
        }
        card = CardInputBinding.bind(findViewById(R.id.paymentsdk_card_input))
        form = CardInputViewController(card, validators, null)
        mediator.connectUi(cardInput, buttonController, events, result)
    }

    private fun bind() {
        val date = card.paymentsdkPrebuiltExpirationDateInput
        val newCard = NewCard(card.paymentsdkPrebuiltCardNumberInput.cardNumber, date.month, date.year, card.paymentsdkPrebuiltCvnInput.code)
        showProgress()
        BindingModel(api).bind(newCard, object : Result2<BindingResult, PaymentKitError> {
            override fun onSuccess(value: BindingResult) {
                if (isDestroyed) return
                when (value) {
                    is BindingResult.Show3ds -> show3ds(value.url)
                    BindingResult.Hidden -> hide3ds()
                    is BindingResult.Bound -> finishWithData(value.card)
                }
            }

            override fun onError(error: PaymentKitError) {
                if (!isDestroyed) mediator.reportError(error)
            }
        })
    }

    private fun showProgress() {
        button.isEnabled = false
        button.setText(R.string.paymentsdk_loading_title)
    }
}
