/*
 * Parses a stored-method supply reply by delegating entirely to
 * SupplyPaymentResponse.fromJsonItem, which returns the Result.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result

internal object SupplyStoredMethodMapper : (JsonItem) -> Result<SupplyPaymentResponse> {
    override fun invoke(item: JsonItem): Result<SupplyPaymentResponse> {
        return SupplyPaymentResponse.fromJsonItem(item)
    }
}
