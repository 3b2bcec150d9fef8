/*
 * Decodes the JSON body of a card unbinding reply into an UnbindCardResponse Result, delegating to
 * decodeJson.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object UnbindCardMapper : (JsonItem) -> Result<UnbindCardResponse> {
    override fun invoke(item: JsonItem): Result<UnbindCardResponse> {
        return decodeJson(item, UnbindCardFromJsonItem)
    }
}
