package com.yandex.payment.sdk.ui.bind

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import binding.BindingResult
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.PaymentKit
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.impl.bind.BindingModel
import com.yandex.payment.sdk.ui.PaymentScreen
import com.yandex.xplat.payment.sdk.NewCard
import result.Result2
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
            BindingModel(api).unbind(unbindCardId, object : Result2<Unit, PaymentKitError> {
                override fun onSuccess(value: Unit) = finishWithData(BoundCard(unbindCardId, null))
                override fun onError(error: PaymentKitError) = finishWithError(error)
            })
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
        BindingModel(api).bind(NewCard(number, date[0], date[1], code), object : Result2<BindingResult, PaymentKitError> {
            override fun onSuccess(value: BindingResult) {
                if (isDestroyed) return
                when (value) {
                    is BindingResult.Show3ds -> show3ds(value.url)
                    BindingResult.Hidden -> hide3ds()
                    is BindingResult.Bound -> finishWithData(value.card)
                }
            }

            override fun onError(error: PaymentKitError) {
                if (!isDestroyed) finishWithError(error)
            }
        })
    }

    private fun showProgress() {
        button.isEnabled = false
        button.setText(R.string.paymentsdk_loading_title)
    }
}
