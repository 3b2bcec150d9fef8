/*
 * Signals a finished unbind by passing the Unit result straight to the caller's completion on the
 * UI thread.
 */
package com.yandex.payment.sdk.core.impl.bind

import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import result.Result2

internal class UnbindSuccessHandler(
    private val completion: Result2<Unit, PaymentKitError>,
) : (Unit) -> Unit {

    override fun invoke(p1: Unit) {
        runOnUiThread {
            completion.onSuccess(p1)
        }
    }
}
