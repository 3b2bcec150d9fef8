/*
 * Emits the pay-button success event through the helper's event emitter when invoked.
 */
package com.yandex.plus.home.pay.product

import paybutton.PayButtonEvent

internal class HandlePaySuccessAction(
    private val helper: ProductWebPayButtonHelper,
) {

    suspend operator fun invoke() {
        helper.eventEmitter.emit(PayButtonEvent.Success)
    }
}
