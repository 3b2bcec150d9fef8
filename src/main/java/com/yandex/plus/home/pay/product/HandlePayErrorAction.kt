/*
 * Emits a pay-button error event carrying the given PayError through the helper's event emitter
 * when invoked.
 */
package com.yandex.plus.home.pay.product

import com.yandex.plus.home.pay.PayError
import paybutton.PayButtonEvent

internal class HandlePayErrorAction(
    private val helper: ProductWebPayButtonHelper,
    private val payError: PayError,
) {

    suspend operator fun invoke() {
        helper.eventEmitter.emit(PayButtonEvent.Error(payError))
    }
}
