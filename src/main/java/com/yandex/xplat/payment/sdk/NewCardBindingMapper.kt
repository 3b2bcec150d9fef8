/*
 * Decodes the JSON body of a new-card binding reply into a NewCardBindingResponse Result,
 * delegating to decodeJson.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object NewCardBindingMapper : (JsonItem) -> Result<NewCardBindingResponse> {
    override fun invoke(item: JsonItem): Result<NewCardBindingResponse> {
        return decodeJson(item, NewCardBindingFromJsonItem)
    }
}
