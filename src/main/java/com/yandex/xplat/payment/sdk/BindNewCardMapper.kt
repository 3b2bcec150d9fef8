/*
 * Decodes the JSON body of a new-card binding reply into a BindNewCardResponse Result, delegating
 * the parsing to decodeJson.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object BindNewCardMapper : (JsonItem) -> Result<BindNewCardResponse> {
    override fun invoke(item: JsonItem): Result<BindNewCardResponse> {
        return decodeJson(item, BindNewCardResponseFromJsonItem)
    }
}
