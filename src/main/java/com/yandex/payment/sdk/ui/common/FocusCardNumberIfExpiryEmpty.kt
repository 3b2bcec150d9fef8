package com.yandex.payment.sdk.ui.common

import android.text.Editable

internal class FocusCardNumberIfExpiryEmpty(private val delegate: BindCardDelegate) : Function1<Editable, Unit> {
    override fun invoke(it: Editable) {
        val expiryField = delegate.expiryField
        // Only an emptied expiry sends focus back to the card number field.
        if (expiryField.text.isEmpty()) {
            delegate.cardNumberField.requestFocus()
        }
    }
}
