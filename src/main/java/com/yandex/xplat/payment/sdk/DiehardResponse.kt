/*
 * Holds the status fields shared by backend replies; baseFromJsonItem parses only these fields
 * through decodeJson and DiehardResponseBaseFromJsonItem.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

open class DiehardResponse(val status: String, val statusCode: String?, val statusDesc: String?) {
    companion object {
        fun baseFromJsonItem(item: JsonItem): Result<DiehardResponse> {
            return decodeJson(item, DiehardResponseBaseFromJsonItem)
        }
    }
}
