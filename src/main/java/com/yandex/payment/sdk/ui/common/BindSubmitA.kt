/*
 * Wraps the delegate's submitCard as a no-argument callback that runs on each invoke.
 */
package com.yandex.payment.sdk.ui.common

internal class BindSubmitA(private val delegate: BindCardDelegate) : Function0<Unit> {
    override fun invoke() {
        delegate.submitCard()
    }
}
