/*
 * Delivers a card result as BindingResult.Bound to the caller's completion on the UI thread, same
 * shape as the bind handlers.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import payment.BoundCardInfo
import result.Result2

internal class VerifyCardSuccessHandler(
    private val completion: Result2<BindingResult, PaymentKitError>,
) : (BoundCardInfo) -> Unit {

    override fun invoke(info: BoundCardInfo) {
        runOnUiThread {
            // BoundCard is built from bindingId and maskedPan only.
            completion.onSuccess(BindingResult.Bound(BoundCard(info.bindingId, info.maskedPan)))
        }
    }
}
