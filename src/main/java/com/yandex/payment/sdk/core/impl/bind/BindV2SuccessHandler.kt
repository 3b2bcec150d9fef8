/*
 * Wraps a bound card's info as BindingResult.Bound and delivers it to the caller's completion on
 * the UI thread.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import payment.BoundCardInfo
import result.Result2

internal class BindV2SuccessHandler(
    private val completion: Result2<BindingResult, PaymentKitError>,
) : (BoundCardInfo) -> Unit {

    override fun invoke(info: BoundCardInfo) {
        runOnUiThread {
            // The result carries just bindingId and maskedPan from BoundCardInfo.
            completion.onSuccess(BindingResult.Bound(BoundCard(info.bindingId, info.maskedPan)))
        }
    }
}
