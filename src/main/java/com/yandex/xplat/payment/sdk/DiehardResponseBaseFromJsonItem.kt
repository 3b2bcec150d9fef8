/*
 * Builds a DiehardResponse from a JSON map: status is read with getString, while status_code and
 * status_desc use tryGetString.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem

object DiehardResponseBaseFromJsonItem : (JsonItem) -> DiehardResponse {
    override fun invoke(json: JsonItem): DiehardResponse {
        val jsonObject = json.castAsMap()
        val status = jsonObject.getString("status")
        // These two fields become the nullable statusCode and statusDesc, so a reply without them
        // still parses.
        val statusCode = jsonObject.tryGetString("status_code")
        val statusDesc = jsonObject.tryGetString("status_desc")
        return DiehardResponse(status, statusCode, statusDesc)
    }
}
