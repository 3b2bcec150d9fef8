package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem

/** A payment method the backend keeps for the payer: its id, kind ("card", "sbp_token", …) and, for a card, its number's mask, system and bank. */
class RawPaymentMethod(val id: String, val paymentMethod: String, val account: String?, val system: String?, val bank: String?)

/** The mobile backend's list of the payer's payment methods. */
open class RawPaymentMethodsResponse(val status: String, val paymentMethods: List<RawPaymentMethod>)

/** A started payment: its amount and currency, and the payer's methods. */
class InitPaymentResponse(status: String, paymentMethods: List<RawPaymentMethod>, val total: String, val currency: String) :
    RawPaymentMethodsResponse(status, paymentMethods)

object RawPaymentMethodsResponseBaseFromJsonItem : (JsonItem) -> RawPaymentMethodsResponse {
    override fun invoke(json: JsonItem) = json.castAsMap().let { RawPaymentMethodsResponse(it.getString("status"), methods(it.tryGet("payment_methods"))) }

    fun methods(item: JsonItem?): List<RawPaymentMethod> = item?.asList().orEmpty().map { it.castAsMap() }.map {
        RawPaymentMethod(it.getString("id"), it.getString("payment_method"), it.tryGetString("account"), it.tryGetString("system"), it.tryGetString("bank"))
    }
}

class InitPaymentResponseFromJsonItem : (JsonItem) -> InitPaymentResponse {
    override fun invoke(json: JsonItem) = json.castAsMap().let {
        InitPaymentResponse(
            it.getString("status"), RawPaymentMethodsResponseBaseFromJsonItem.methods(it.tryGet("payment_methods")),
            it.getString("total"), it.getString("currency"),
        )
    }
}
