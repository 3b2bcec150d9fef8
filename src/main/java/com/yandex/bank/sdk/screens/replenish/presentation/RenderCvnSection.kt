/*
 * Renders the CVN section from the view state. Visibility follows cvnVisible, and a card method is
 * drawn in the payment method row. While the section is visible, the SDK input is reset and
 * focused, and the fragment's number keyboard is bound to its text field with the extra button set
 * to EMPTY.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import android.view.View
import androidx.core.view.isVisible
import com.yandex.bank.sdk.widgets.CvnInputView
import com.yandex.bank.widgets.common.CurrentPaymentMethodView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.keyboard.bindToEditText
import paymentmethod.PaymentMethod
import replenishstate.ReplenishViewState
import ru.yandex.mobile.gasstations.R

private class RenderCvnSection(
    private val viewState: ReplenishViewState,
    private val fragment: ReplenishFragment,
) : (View) -> Unit {

    override fun invoke(cvnSection: View) {
        cvnSection.isVisible = viewState.cvnVisible
        val cvnPaymentMethod = cvnSection.findViewById<CurrentPaymentMethodView>(R.id.cvnPaymentMethod)
        (viewState.paymentMethod as? PaymentMethod.Card)?.also {
            cvnPaymentMethod.render(RenderCurrentPaymentMethod(it))
        }

        if (viewState.cvnVisible) {
            val cvnInput = cvnSection.findViewById<CvnInputView>(R.id.cvnInput)
            // This runs on every render while the section is visible, so each such render resets
            // the SDK input before focusing it.
            cvnInput.paymentSdkInputInterface.reset()

            cvnInput.requestFocus()
            fragment.binding.keyboard.setAdditionalButtonType(NumberKeyboardView.AdditionalButtonType.EMPTY)
            // If the input has no text field, the keyboard is left unbound.
            cvnInput.getTextInput()?.let { fragment.binding.keyboard.bindToEditText(it) }
        }
    }
}
