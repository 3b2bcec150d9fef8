/*
 * Forwards every InputEvent unchanged to the delegate's onInputEvent, with no filtering or extra
 * work.
 */
package com.yandex.payment.sdk.ui.common

import com.yandex.payment.sdk.ui.logic.InputEvent

internal class InputEventForwarder(private val delegate: BindCardDelegate) : Function1<InputEvent, Unit> {
    override fun invoke(event: InputEvent) {
        delegate.onInputEvent(event)
    }
}
