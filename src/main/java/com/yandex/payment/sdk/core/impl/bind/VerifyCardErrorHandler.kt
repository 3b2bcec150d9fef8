/*
 * Reports a failure to a BindingResult completion as a PaymentKitError, delivered on the UI
 * thread.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.YSError
import result.Result2

internal class VerifyCardErrorHandler(
    private val completion: Result2<BindingResult, PaymentKitError>,
) : (YSError) -> Unit {

    override fun invoke(p1: YSError) {
        runOnUiThread {
            // Mapping is left entirely to PaymentKitError.fromYSError.
            completion.onError(PaymentKitError.fromYSError(p1))
        }
    }
}
