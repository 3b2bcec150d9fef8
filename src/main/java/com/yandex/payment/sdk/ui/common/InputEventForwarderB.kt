/*
 * Hands every InputEvent as is to the delegate's onInputEvent, adding no filtering or other work.
 */
package com.yandex.payment.sdk.ui.common

import com.yandex.payment.sdk.ui.logic.InputEvent

internal class InputEventForwarderB(private val delegate: BindCardDelegate) : Function1<InputEvent, Unit> {
    override fun invoke(event: InputEvent) {
        delegate.onInputEvent(event)
    }
}
