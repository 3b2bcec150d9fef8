/*
 * Moves focus to the expiry field only when the holder field's text() returns null; the Editable
 * passed in is never read.
 */
package com.yandex.payment.sdk.ui.common

import android.text.Editable

internal class FocusExpiryIfHolderEmpty(private val delegate: BindCardDelegate) : Function1<Editable, Unit> {
    override fun invoke(it: Editable) {
        val holderField = delegate.holderField
        if (holderField.text() == null) {
            delegate.expiryField.requestFocus()
        }
    }
}
