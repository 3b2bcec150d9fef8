package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.decodeJsonItem

/**
 * Builds a new parser instance on every call and decodes the payment initialization response.
 */
object InitializePaymentMapper : Function1<JsonItem, Any?> {
    override fun invoke(item: JsonItem): Any? {
        return decodeJsonItem(item, InitPaymentResponseFromJsonItem())
    }
}
