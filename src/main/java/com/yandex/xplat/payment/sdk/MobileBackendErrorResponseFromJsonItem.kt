/*
 * Reads a mobile backend error JSON object into ErrorResponse2. Status, code and req_id are read
 * with the plain get calls, while message and subcode use the try variants and may be null.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem

/**
 * Parser for mobile backend error responses
 */
object MobileBackendErrorResponseFromJsonItem : Function1<JsonItem, ErrorResponse2> {
    override fun invoke(json: JsonItem): ErrorResponse2 {
        val obj = json.asMap()
        val status = obj.getString("status")
        val code = obj.getInt("code")
        val reqId = obj.getString("req_id")
        val message = obj.tryGetString("message")
        val subcode = obj.tryGetInt("subcode")
        obj.tryGetString("substatus")
        return ErrorResponse2(status, code, reqId, message, subcode)
    }
}
