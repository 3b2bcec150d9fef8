/*
 * Decodes the raw payment methods JSON body into a Result of RawPaymentMethodsResponse with the
 * RawPaymentMethodsResponseBaseFromJsonItem parser.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object RawPaymentMethodsMapper : (JsonItem) -> Result<RawPaymentMethodsResponse> {
    override fun invoke(item: JsonItem): Result<RawPaymentMethodsResponse> {
        return decodeJson(item, RawPaymentMethodsResponseBaseFromJsonItem)
    }
}
