/*
 * Decodes the JSON body of a binding payment check into a CheckBindingPaymentResponse Result by
 * passing it to decodeJson with its parser.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

internal object CheckBindingPaymentMapper : (JsonItem) -> Result<CheckBindingPaymentResponse> {
    override fun invoke(item: JsonItem): Result<CheckBindingPaymentResponse> {
        return decodeJson(item, CheckBindingPaymentResponseFromJsonItem)
    }
}
