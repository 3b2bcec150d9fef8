package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.decodeJsonItem

/**
 * Decodes the body into an SBP payment verification response.
 */
object VerifySbpPaymentMapper : Function1<JsonItem, Any?> {
    override fun invoke(item: JsonItem): Any? {
        return decodeJsonItem(item, VerifySbpPaymentResponseFromJsonItem)
    }
}
