/*
 * Sets up the CVN input inside a CVN section. It inflates the input layout into the CvnInputView,
 * embeds the payment SDK's input view in that layout's container, and stores the SDK interface and
 * the SDK's first text field on the widget. It then applies the card's payment system and wires
 * the done button to a click listener. The button stays disabled until the input reports readiness
 * through RenderDoneButtonEnabled.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import com.google.android.material.textfield.TextInputEditText
import com.yandex.bank.sdk.widgets.CvnInputView
import com.yandex.bank.widgets.common.BankButtonView
import paymentmethod.PaymentMethod
import paymentsdk.PaymentSdkInterface
import replenishstate.CvnInputDoneClickListener
import replenishstate.ReplenishViewState
import ru.yandex.mobile.gasstations.R
import theming.resolvePaymentSystemTheme

private class RenderCvnInput(
    private val fragment: ReplenishFragment,
    private val viewState: ReplenishViewState
) : (View) -> Unit {

    override fun invoke(cvnSection: View) {
        val cvnInput = cvnSection.findViewById<CvnInputView>(R.id.cvnInput)
        val paymentSdkAdapter = fragment.paymentSdkAdapter
        with(cvnInput) {
            // With attachToRoot set to true, the layout's children are added to cvnInput itself,
            // so the inputContainer lookup below can run on cvnInput.
            LayoutInflater.from(cvnInput.context).inflate(
                R.layout.bank_sdk_cvn_input_layout,
                this,
                true
            )
            val paymentInputLayout = paymentSdkAdapter.createInputView(
                context = cvnInput.context,
                props = resolvePaymentSystemTheme(context)
            )
            val (inputView: ViewGroup, inputInterface: PaymentSdkInterface) = paymentInputLayout
            findViewById<ViewGroup>(R.id.inputContainer).addView(inputView)
            paymentSdkInputInterface = inputInterface
            // allViews walks the whole SDK subtree. If it holds no TextInputEditText,
            // inputEditText stays null and the safe call below skips the keyboard setting.
            inputEditText = inputView.allViews.filterIsInstance<TextInputEditText>().firstOrNull()
            // Stops the system soft keyboard from opening when the SDK field gains focus.
            inputEditText?.showSoftInputOnFocus = false
        }
        // The payment system is set only for card methods with a non-null payment system. Other
        // methods leave the widget as it was.
        val cardPaymentMethod = viewState.paymentMethod as? PaymentMethod.Card
        cardPaymentMethod?.paymentSystem?.let {
            cvnInput.setPaymentSystem(it)
        }
        val cvnInputDoneButton = cvnSection.findViewById<BankButtonView>(R.id.cvnInputDoneButton)
        cvnInputDoneButton.setOnClickListener(CvnInputDoneClickListener(fragment, cvnInput))
        // Starts disabled, and the ready listener below then sets it enabled or disabled each time
        // readiness changes.
        cvnInputDoneButton.isEnabled = false
        cvnInput.setOnReadyListener(RenderDoneButtonEnabled(cvnInputDoneButton))
    }
}
