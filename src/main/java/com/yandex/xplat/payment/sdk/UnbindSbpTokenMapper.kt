/*
 * Turns the SBP token unbind response JSON into a Result of paymentsdk.BaseSbpResponse, using the
 * shared BaseSbpResponseBaseFromJsonItem parser object.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object UnbindSbpTokenMapper : (JsonItem) -> Result<paymentsdk.BaseSbpResponse> {
    override fun invoke(item: JsonItem): Result<paymentsdk.BaseSbpResponse> {
        return decodeJson(item, BaseSbpResponseBaseFromJsonItem)
    }
}
