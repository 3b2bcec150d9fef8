/*
 * Builds a BindPayTokenResponse from one JSON object: the three base fields come from
 * DiehardResponse.baseFromJsonItem, and payment_method and trust_payment_id are both read with
 * getString from the same map.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem

internal object BindPayTokenResponseFromJsonItem : (JSONItem) -> BindPayTokenResponse {
    override fun invoke(json: JSONItem): BindPayTokenResponse {
        val baseResponse = DiehardResponse.baseFromJsonItem(json).getValue()
        val data = json.castAsMap()
        val paymentMethod = data.getString("payment_method")
        val trustPaymentId = data.getString("trust_payment_id")
        return BindPayTokenResponse(baseResponse.status, baseResponse.statusCode, baseResponse.statusDesc, paymentMethod, trustPaymentId)
    }
}
