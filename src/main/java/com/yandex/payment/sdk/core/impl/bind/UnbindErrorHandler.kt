/*
 * Maps an unbind failure to a PaymentKitError and passes it to the caller's Unit completion on the
 * UI thread.
 */
package com.yandex.payment.sdk.core.impl.bind

import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.YSError
import result.Result2

internal class UnbindErrorHandler(
    private val completion: Result2<Unit, PaymentKitError>,
) : (YSError) -> Unit {

    override fun invoke(p1: YSError) {
        runOnUiThread {
            completion.onError(PaymentKitError.fromYSError(p1))
        }
    }
}
