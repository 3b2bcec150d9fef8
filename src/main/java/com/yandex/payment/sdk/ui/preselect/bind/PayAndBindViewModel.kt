package com.yandex.payment.sdk.ui.preselect.bind

import com.yandex.xplat.payment.sdk.NewCard
import paymentresult.PaymentResult

/** Hands the new card to the host, which pays with it (and saves it when asked), on every check of the form. */
internal class PayAndBindViewModel(private val onResult: (PaymentResult) -> Unit) : PreselectViewModel() {

    override fun onValidationEnd(isValid: Boolean, card: NewCard?) {
        super.onValidationEnd(isValid, card)
        onResult(PaymentResult(card.takeIf { isValid }))
    }
}
