/*
 * Maps the SBP payment verification JSON body to a Result of VerifySbpPaymentResponse through
 * decodeJson and the VerifySbpPaymentResponseFromJsonItem parser.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object VerifySbpPaymentMapper : (JsonItem) -> Result<VerifySbpPaymentResponse> {
    override fun invoke(item: JsonItem): Result<VerifySbpPaymentResponse> {
        return decodeJson(item, VerifySbpPaymentResponseFromJsonItem)
    }
}
