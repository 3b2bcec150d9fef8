/*
 * Decodes a binding-payment check reply: status, code, description and status3ds come from
 * DiehardStatus3dsResponse, then payment_method_full, redirect_3ds_url and rrn are read from the
 * same object.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem

internal object CheckBindingPaymentResponseFromJsonItem : (JSONItem) -> CheckBindingPaymentResponse {
    override fun invoke(json: JSONItem): CheckBindingPaymentResponse {
        val baseResponse = DiehardStatus3dsResponse.fromJsonItem(json).getValue()
        val data = json.castAsMap()
        val paymentMethodFull = data.getString("payment_method_full")
        val redirect3dsUrl = data.tryGetString("redirect_3ds_url")
        val rrn = data.tryGetString("rrn")
        // The arguments are positional, and rrn comes before redirect3dsUrl, the opposite of the
        // order they are read in above.
        return CheckBindingPaymentResponse(
            baseResponse.status,
            baseResponse.statusCode,
            baseResponse.statusDesc,
            paymentMethodFull,
            rrn,
            redirect3dsUrl,
            baseResponse.status3ds
        )
    }
}
