/*
 * Decodes the JSON body of a payment check reply into a CheckPaymentResponse Result, delegating
 * the parsing to decodeJson.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object CheckPaymentMapper : (JsonItem) -> Result<CheckPaymentResponse> {
    override fun invoke(item: JsonItem): Result<CheckPaymentResponse> {
        return decodeJson(item, CheckPaymentResponseFromJsonItem)
    }
}
