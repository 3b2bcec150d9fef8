package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.decodeJsonItem

/**
 * Unbinding yields only the base SBP response, with no extra fields.
 */
object UnbindSbpTokenMapper : Function1<JsonItem, Any?> {
    override fun invoke(item: JsonItem): Any? {
        return decodeJsonItem(item, BaseSbpResponseBaseFromJsonItem)
    }
}
