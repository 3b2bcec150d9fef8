/*
 * Turns a JSON object into a BaseSbpResponse: status is read with getString, while status_code and
 * status_desc are read with tryGetString and may come back null.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem
import paymentsdk.BaseSbpResponse

internal object BaseSbpResponseBaseFromJsonItem : (JSONItem) -> BaseSbpResponse {
    override fun invoke(json: JSONItem): BaseSbpResponse {
        val data = json.castAsMap()

        val status = data.getString("status")
        val statusCode = data.tryGetString("status_code")
        val statusDesc = data.tryGetString("status_desc")

        return BaseSbpResponse(status, statusCode, statusDesc)
    }
}
