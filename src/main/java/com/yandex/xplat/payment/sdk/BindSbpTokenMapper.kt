/*
 * Decodes an SBP token binding JSON item into a Result of paymentsdk.BindSbpTokenResponse,
 * building a new parser from that same item on each call.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object BindSbpTokenMapper : (JsonItem) -> Result<paymentsdk.BindSbpTokenResponse> {
    override fun invoke(item: JsonItem): Result<paymentsdk.BindSbpTokenResponse> {
        return decodeJson(item, BindSbpTokenResponseFromJsonItem(item))
    }
}
