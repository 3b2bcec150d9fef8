/*
 * Reports a failure to the caller's completion as a PaymentKitError on the UI thread, the same way
 * BindErrorHandler does.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.YSError
import result.Result2

internal class BindV2ErrorHandler(
    private val completion: Result2<BindingResult, PaymentKitError>,
) : (YSError) -> Unit {

    /**
     * Takes a YSError, so other throwables need converting first, for example with asYSError.
     */
    override fun invoke(e: YSError) {
        runOnUiThread {
            completion.onError(PaymentKitError.fromYSError(e))
        }
    }
}
