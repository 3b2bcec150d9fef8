/*
 * Passes each InputEvent straight through to the delegate's onInputEvent, without filtering or
 * changing it.
 */
package com.yandex.payment.sdk.ui.common

import com.yandex.payment.sdk.ui.logic.InputEvent

internal class InputEventForwarderC(private val delegate: BindCardDelegate) : Function1<InputEvent, Unit> {
    override fun invoke(event: InputEvent) {
        delegate.onInputEvent(event)
    }
}
