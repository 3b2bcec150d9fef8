/*
 * Decodes a check-verification JSON item into a Result of paymentsdk.ApiResponse, passing
 * CheckVerificationResponseFromJsonItem to decodeJson as the parser.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object CheckVerificationMapper : (JsonItem) -> Result<paymentsdk.ApiResponse> {
    override fun invoke(item: JsonItem): Result<paymentsdk.ApiResponse> {
        return decodeJson(item, CheckVerificationResponseFromJsonItem)
    }
}
