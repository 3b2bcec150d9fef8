/*
 * Decodes the JSON body of a Google Pay token binding reply into a BindPayTokenResponse by handing
 * it to decodeJson.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object BindGooglePayTokenMapper : (JsonItem) -> Result<BindPayTokenResponse> {
    override fun invoke(item: JsonItem): Result<BindPayTokenResponse> {
        return decodeJson(item, BindPayTokenResponseFromJsonItem)
    }
}
