package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.decodeJsonItem

/**
 * Decodes the response body into a verification check response.
 */
object CheckVerificationMapper : Function1<JsonItem, Any?> {
    override fun invoke(item: JsonItem): Any? {
        return decodeJsonItem(item, CheckVerificationResponseFromJsonItem)
    }
}
