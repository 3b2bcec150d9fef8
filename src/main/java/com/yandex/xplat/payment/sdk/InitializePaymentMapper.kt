/*
 * Maps the initialize-payment JSON body to a Result of InitPaymentResponse, creating a fresh
 * InitPaymentResponseFromJsonItem parser for each call.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object InitializePaymentMapper : (JsonItem) -> Result<InitPaymentResponse> {
    override fun invoke(item: JsonItem): Result<InitPaymentResponse> {
        return decodeJson(item, InitPaymentResponseFromJsonItem())
    }
}
