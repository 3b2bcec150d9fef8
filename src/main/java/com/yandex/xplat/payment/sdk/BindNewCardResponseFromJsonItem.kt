/*
 * Decodes a card-binding reply by taking status, status code and description from the
 * DiehardResponse base decoder, then adding the payment_method string read from the same JSON
 * object.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem

internal object BindNewCardResponseFromJsonItem : (JSONItem) -> BindNewCardResponse {
    override fun invoke(json: JSONItem): BindNewCardResponse {
        val baseResponse = DiehardResponse.baseFromJsonItem(json).getValue()
        val paymentMethod = json.castAsMap().getString("payment_method")
        return BindNewCardResponse(baseResponse.status, baseResponse.statusCode, baseResponse.statusDesc, paymentMethod)
    }
}
