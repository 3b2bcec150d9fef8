package com.yandex.payment.sdk.ui.bind

import android.os.Bundle
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.impl.bind.BindingModel
import com.yandex.payment.sdk.ui.PaymentScreen
import com.yandex.payment.sdk.ui.view.payment.PaymentButtonView
import result.Result2
import ru.yandex.mobile.gasstations.R

/**
 * Card binding screen: hosts BindFragment, whose card form takes the number, then (after the
 * keyboard's next action) expiry (MM/YY) and security code; a valid card is sent to the card API
 * and verified, with a 3-D Secure page when the bank asks for one. Answers the BoundCard. Started
 * with a card id to unbind, it unbinds that card instead.
 */
open class BindCardActivity : PaymentScreen(), BindFragment.Callbacks {

    private lateinit var button: PaymentButtonView


    override fun onCreate(savedInstanceState: Bundle?) {
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            (fragment as? BindFragment)?.callbacks = this
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_bind_card)
        button = findViewById(R.id.paymentsdk_bind_button)

        val unbindCardId = intent.getStringExtra(PaymentKit.EXTRA_UNBIND_CARD_ID)
        if (unbindCardId != null) {
            button.isEnabled = false
            button.setState(PaymentButtonView.State.Loading(PaymentButtonView.Style.Default))
            BindingModel(api).unbind(unbindCardId, object : Result2<Unit, PaymentKitError> {
                override fun onSuccess(value: Unit) = finishWith(BoundCard(unbindCardId, null))
                override fun onError(error: PaymentKitError) = finishWithFailure(error)
            })
            return
        }
        confirmExits()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_layout, BindFragment()).commitNow()
        }
    }

    override fun setButtonText(text: String) = button.setTitle(text)

    override fun setPrimaryAction(action: () -> Unit) = button.setOnClickListener { action() }

    override fun setButtonEnabled(enabled: Boolean) {
        button.isEnabled = enabled
    }

    override fun setButtonState(state: PaymentButtonView.State) = button.setState(state)

    override fun openUrl(url: String) = show3ds(url)

    override fun onCardBound(card: BoundCard) {
        analytics.CardNumberAnalytics.cardIdReporter.report(card.id)
        finishWith(card)
    }

    override fun onError(error: PaymentKitError) = finishWithFailure(error)

    override fun onFinished() = hide3ds()
}
