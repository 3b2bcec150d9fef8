/*
 * Decodes a verify-binding JSON response into a Result of VerifyBindingResponse by passing it to
 * decodeJson with VerifyBindingResponseFromJsonItem.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

object VerifyBindingMapper : (JsonItem) -> Result<VerifyBindingResponse> {
    override fun invoke(item: JsonItem): Result<VerifyBindingResponse> {
        return decodeJson(item, VerifyBindingResponseFromJsonItem)
    }
}
