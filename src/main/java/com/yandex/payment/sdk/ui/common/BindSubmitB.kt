/*
 * Exposes the delegate's submitCard as a no-argument callback, calling it once per invoke.
 */
package com.yandex.payment.sdk.ui.common

internal class BindSubmitB(private val delegate: BindCardDelegate) : Function0<Unit> {
    override fun invoke() {
        delegate.submitCard()
    }
}
