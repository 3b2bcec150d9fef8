/*
 * Reports a binding failure to the caller's completion as a PaymentKitError, on the UI thread.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.YSError
import result.Result2

internal class BindErrorHandler(
    private val completion: Result2<BindingResult, PaymentKitError>,
) : (YSError) -> Unit {

    override fun invoke(e: YSError) {
        runOnUiThread {
            // Holds only the completion; BindingModel builds a fresh instance for each error it
            // receives.
            completion.onError(PaymentKitError.fromYSError(e))
        }
    }
}
