package com.yandex.payment.sdk.ui.bind

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.ui.PaymentScreen
import ru.yandex.mobile.gasstations.R

/**
 * Card binding screen: the payer enters number, expiry (MM/YY) and security code; a valid card is
 * sent to the card API and verified, with a 3-D Secure page when the bank asks for one. Answers
 * the BoundCard. Started with a card id to unbind, it unbinds that card instead.
 */
open class BindCardActivity : PaymentScreen() {

    private lateinit var cardNumber: EditText
    private lateinit var expiration: EditText
    private lateinit var cvn: EditText
    private lateinit var error: TextView
    private lateinit var button: Button

    private val validators by lazy { CardValidatorsImpl(settings.cardValidationConfig) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.paymentsdk_activity_bind_card)
        cardNumber = findViewById(R.id.paymentsdk_card_number)
        expiration = findViewById(R.id.paymentsdk_expiration_date)
        cvn = findViewById(R.id.paymentsdk_cvn)
        error = findViewById(R.id.paymentsdk_error)
        button = findViewById(R.id.paymentsdk_bind_button)

        val unbindCardId = intent.getStringExtra(PaymentKit.EXTRA_UNBIND_CARD_ID)
        if (unbindCardId != null) {
            showProgress()
            background({ api.unbindCard(unbindCardId) }) { result ->
                result.fold(::finishWithData, ::finishWithError)
            }
            return
        }
        button.setOnClickListener { submit() }
    }

    private fun submit() {
        val number = cardNumber.text.toString().filter { !it.isWhitespace() }
        val date = expiration.text.toString().split('/').map(String::trim)
        val code = cvn.text.toString()
        val system = validators.paymentSystem(number)
        val message = when {
            !validators.isCardNumberValid(number) -> R.string.paymentsdk_prebuilt_wrong_card_number_try_again_message
            date.size != 2 || !validators.isExpirationDateValid(date[0], date[1]) ->
                if (validators.isCvnValid(code, system)) R.string.paymentsdk_prebuilt_wrong_date_try_again_message
                else R.string.paymentsdk_prebuilt_wrong_date_and_code_try_again_message
            !validators.isCvnValid(code, system) -> R.string.paymentsdk_prebuilt_wrong_code_try_again_message
            else -> null
        }
        if (message != null) {
            error.setText(message)
            error.visibility = View.VISIBLE
            return
        }
        error.visibility = View.GONE
        showProgress()
        background({ api.bindCard(number, date[0], date[1], code) }) { started ->
            val purchaseId = started.getOrElse { return@background finishWithError(it) }
            poll({ api.checkBinding(purchaseId) }) { result ->
                val status = result.getOrElse { return@poll finishWithError(it) }
                if (status.status == "success" && status.cardId != null) {
                    finishWithData(BoundCard(status.cardId, maskedPan(number)))
                } else {
                    finishWithError(PaymentKitError(PaymentKitError.Kind.fail_3ds, PaymentKitError.Trigger.mobile_backend, null, status.status, "card was not bound"))
                }
            }
        }
    }

    private fun showProgress() {
        button.isEnabled = false
        button.setText(R.string.paymentsdk_loading_title)
    }

    private fun maskedPan(number: String) = number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4)
}
