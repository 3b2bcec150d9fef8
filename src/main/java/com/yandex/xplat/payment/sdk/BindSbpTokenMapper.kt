package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.decodeJsonItem

/**
 * Decodes a bind SBP token response, passing the item to the parser.
 */
object BindSbpTokenMapper : Function1<JsonItem, Any?> {
    override fun invoke(item: JsonItem): Any? {
        return decodeJsonItem(item, BindSbpTokenResponseFromJsonItem(item))
    }
}
