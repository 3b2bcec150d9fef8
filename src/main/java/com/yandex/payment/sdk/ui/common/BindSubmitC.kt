/*
 * Turns the delegate's submitCard into a no-argument callback, called once each time it is
 * invoked.
 */
package com.yandex.payment.sdk.ui.common

internal class BindSubmitC(private val delegate: BindCardDelegate) : Function0<Unit> {
    override fun invoke() {
        delegate.submitCard()
    }
}
