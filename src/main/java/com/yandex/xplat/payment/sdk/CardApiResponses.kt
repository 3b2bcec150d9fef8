package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

/** The card API's answer to a card binding: the bound card's payment method id. */
class BindNewCardResponse(status: String, statusCode: String?, statusDesc: String?, val paymentMethod: String) :
    DiehardResponse(status, statusCode, statusDesc)

/** The card API's answer to an unbinding. */
class UnbindCardResponse(status: String, statusCode: String?, statusDesc: String?) : DiehardResponse(status, statusCode, statusDesc)

internal object UnbindCardFromJsonItem : (JsonItem) -> UnbindCardResponse {
    override fun invoke(json: JsonItem): UnbindCardResponse =
        DiehardResponseBaseFromJsonItem(json).let { UnbindCardResponse(it.status, it.statusCode, it.statusDesc) }
}

/** The card API's answer to payment data supplied for a payment. */
class SupplyPaymentResponse(status: String, statusCode: String?, statusDesc: String?) : DiehardResponse(status, statusCode, statusDesc) {
    companion object {
        fun fromJsonItem(item: JsonItem): Result<SupplyPaymentResponse> = decodeJson(item) { json ->
            DiehardResponseBaseFromJsonItem(json).let { SupplyPaymentResponse(it.status, it.statusCode, it.statusDesc) }
        }
    }
}
